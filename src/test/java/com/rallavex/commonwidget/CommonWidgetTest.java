/*
 * Exercises two widgets in a Robolectric activity. One test checks the action codes and extras
 * that CommonTitleBar's listener receives for its back child, right text and right image. The
 * other checks that NumberButton's add and subtract buttons change the number when no number
 * listener has been set.
 */
package com.rallavex.commonwidget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.rallavex.commonwidget.widget.CommonTitleBar;
import com.rallavex.commonwidget.widget.button.NumberButton;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonWidgetTest {

    @Test
    public void titleBarReportsBackRightTextAndRightImageActions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonTitleBar bar = new CommonTitleBar(activity);
        List<String> clicks = new ArrayList<>();
        // Each click is recorded as "action:extra", so one list shows both the code and the
        // payload.
        bar.setListener((v, action, extra) -> clicks.add(action + ":" + extra));
        // Child 0 of the bar is clicked as the back control. It must report action 2 with a null
        // extra.
        bar.getChildAt(0).performClick();
        // The text is set before the click, so the expected "3:管理" shows that the right text view
        // passes its current text as the extra.
        bar.getRightTextView().setText("管理");
        bar.getRightTextView().performClick();
        bar.getRightImageButton().performClick();
        assertEquals(List.of("2:null", "3:管理", "4:null"), clicks);
    }

    @Test
    public void stepperCountsUpToItsCapAndDownWithoutANumberListener() {
        NumberButton stepper = new NumberButton(Robolectric.buildActivity(Activity.class).setup().get());
        // The cap is 3, so three add clicks reach it exactly, taking the number from its starting
        // value to 3.
        stepper.setBuyMax(3);
        for (int i = 0; i < 3; i++) stepper.findViewById(R.id.button_add).performClick();
        assertEquals(3, stepper.getNumber());
        stepper.findViewById(R.id.button_sub).performClick();
        assertEquals(2, stepper.getNumber());
    }
}
