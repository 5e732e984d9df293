/*
 * Robolectric tests for the traveller list reached from Mine, its long-press delete mode, the add
 * screen with its wheel dialogs, and the edit screen that also deletes. Travellers that a test
 * needs are created straight through the backend API with the token from setUp. The app then loads
 * them through its own screens. A screen started for a result is built from the recorded intent.
 * backTo waits for it to finish and passes its result code and intent to the list, which then
 * reloads. row() and footer() lay the list out first and only search rows that are currently laid
 * out.
 */
package com.sh.walking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.qqtheme.framework.widget.WheelView;

import com.common.module.util.PrefsUtil;
import com.rallavex.commonwidget.widget.CommonTitleBar;
import com.sh.walking.MainActivity;
import com.sh.walking.R;
import com.sh.walking.TestBackend;
import com.sh.walking.ui.activity.AddPedestrianActivity;
import com.sh.walking.ui.activity.ModifyPedestrianActivity;
import com.sh.walking.ui.activity.PedestrianActivity;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 44, 45 and 46: the traveller list from Mine with its delete mode, adding a traveller, editing and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class TravellerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Access token returned by the login in setUp, used by addTraveller to call the API directly.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        PrefsUtil.clear(app);
        token = TestBackend.login(app);
    }

    @Test
    public void mineListsTheTravellersAndDeleteModeRemovesOne() throws Exception {
        // The traveller is created through the API before any screen opens, so the first list load
        // already contains it.
        addTraveller("冯一");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches the main screen to the Mine tab; idling lets the tab's views appear before the
        // traveller entry is tapped.
        main.findViewById(R.id.brb_main_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ltv_pedestrian).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PedestrianActivity.class.getName(), next.getComponent().getClassName());
        PedestrianActivity list = Robolectric.buildActivity(PedestrianActivity.class, next).setup().get();
        TestBackend.runUntil(() -> row(list, "冯一") != null);
        View row = row(list, "冯一");
        // In normal mode the row's delete icon is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.iv_delete).getVisibility());

        // A long press switches the list to delete mode; the row is looked up again after a fresh
        // layout to read the rebound view.
        row.performLongClick();
        View inDeleteMode = row(list, "冯一");
        assertEquals(View.VISIBLE, inDeleteMode.findViewById(R.id.iv_delete).getVisibility());
        inDeleteMode.findViewById(R.id.iv_delete).performClick();
        // Waits for both the delete toast and the row vanishing, because the list refreshes after
        // the delete answers.
        TestBackend.runUntil(() -> "删除成功".equals(TestBackend.toast()) && row(list, "冯一") == null);

        // The add button under the list opens the add screen.
        footer(list).performClick();
        assertEquals(AddPedestrianActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addingATravellerNeedsAGenderThenJoinsTheList() throws Exception {
        // Opened without an intent, as the list works standalone too.
        PedestrianActivity list = Robolectric.buildActivity(PedestrianActivity.class).setup().get();
        TestBackend.runUntil(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 1);
        footer(list).performClick();
        ShadowActivity.IntentForResult start = shadowOf(list).getNextStartedActivityForResult();
        AddPedestrianActivity add = Robolectric.buildActivity(AddPedestrianActivity.class, start.intent).setup().get();

        ((EditText) add.findViewById(R.id.edt_name)).setText("褚三");
        // With only a name entered, confirm stops at the gender check.
        add.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择性别", TestBackend.toast());
        // Item 0 needs no swipe: the wheel's first entry is confirmed as it stands.
        choose(add, R.id.ll_sex, "dialog_sex_fragment", 0);
        assertEquals("男", ((TextView) add.findViewById(R.id.sexTextView)).getText().toString());
        ((EditText) add.findViewById(R.id.edt_mobile)).setText("13900000033");
        ((EditText) add.findViewById(R.id.edt_idCard)).setText("310101198805061234");
        // Item 1 takes one swipe on the wheel before confirming.
        choose(add, R.id.ll_type, "dialog_type_fragment", 1);
        assertEquals("非学生", ((TextView) add.findViewById(R.id.typeTextView)).getText().toString());
        add.findViewById(R.id.tv_confirm).performClick();
        // Adding returns to the list, which reloads; the new row must show the phone that was
        // entered.
        backTo(list, start, add);
        TestBackend.runUntil(() -> row(list, "褚三") != null);
        assertEquals("13900000033", ((TextView) row(list, "褚三").findViewById(R.id.tv_mobile)).getText().toString());
    }

    @Test
    public void aTravellerIsChangedThenDeletedAndTheListFollows() throws Exception {
        addTraveller("卫四");
        PedestrianActivity list = Robolectric.buildActivity(PedestrianActivity.class).setup().get();
        TestBackend.runUntil(() -> row(list, "卫四") != null);
        row(list, "卫四").performClick();
        ShadowActivity.IntentForResult start = shadowOf(list).getNextStartedActivityForResult();
        // Tapping a row opens the edit screen for a result with request code 2001.
        assertEquals(2001, start.requestCode);
        ModifyPedestrianActivity edit = Robolectric.buildActivity(ModifyPedestrianActivity.class, start.intent).setup().get();
        assertEquals("卫四", ((EditText) edit.findViewById(R.id.edt_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.edt_name)).setText("卫四娘");
        edit.findViewById(R.id.tv_confirm).performClick();
        backTo(list, start, edit);
        // The toast is checked only after the edit screen has finished, since it appears when the
        // save answers.
        assertEquals("修改成功", TestBackend.toast());
        TestBackend.runUntil(() -> row(list, "卫四娘") != null);

        row(list, "卫四娘").performClick();
        start = shadowOf(list).getNextStartedActivityForResult();
        ModifyPedestrianActivity delete = Robolectric.buildActivity(ModifyPedestrianActivity.class, start.intent).setup().get();
        ((CommonTitleBar) delete.findViewById(R.id.titleBar)).getRightTextView().performClick();
        backTo(list, start, delete);
        assertEquals("删除成功", TestBackend.toast());
        TestBackend.runUntil(() -> row(list, "卫四娘") == null);
    }

    /** Waits until the started screen closes and hands its result to the list. */
    private static void backTo(Activity list, ShadowActivity.IntentForResult start, Activity started) throws Exception {
        // The screen finishes only once the backend has answered, so this loops instead of
        // checking once.
        TestBackend.runUntil(started::isFinishing);
        shadowOf(list).receiveResult(start.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Taps the row, swipes the dialog's wheel down to the item and confirms. */
    private static void choose(Activity activity, int row, String tag, int item) {
        // Opens the row's wheel dialog; the idle lets its fragment transaction commit so the tag
        // lookup finds it.
        activity.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag(tag);
        WheelView wheel = dialog.getDialog().findViewById(R.id.wheelView);
        // Each pass is one drag from y=500 to y=0 on the wheel, and the test relies on each drag
        // moving the selection by one entry; item 0 drags none.
        for (int i = 0; i < item; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 500, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        dialog.getDialog().findViewById(R.id.confirm).performClick();
    }

    /** The add button under the list. */
    private static View footer(Activity list) {
        layout(list);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Takes the list's last laid-out child as the footer and returns its first child, the add
        // button; this needs the footer to be visible after layout.
        return ((ViewGroup) rows.getChildAt(rows.getChildCount() - 1)).getChildAt(0);
    }

    /**
     * Returns the first laid-out row whose name text matches exactly, or null; rows scrolled out
     * of view are not searched.
     */
    private static View row(Activity list, String name) {
        layout(list);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.tv_name);
            if (text != null && name.equals(text.getText().toString())) return rows.getChildAt(i);
        }
        return null;
    }

    private static void layout(Activity activity) {
        // Runs 50 ms of queued main-thread work, then lays the window out at a fixed 1080×1920 so
        // the list creates its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A traveller of the demo account at the stand-in (input for these tests). */
    private void addTraveller(String name) throws Exception {
        // Posts a form-encoded contact with a URL-encoded name and type; assertNotNull only checks
        // that an answer came back, not that it succeeded.
        assertNotNull(TestBackend.send("POST", "/api/contacts.html?access-token=" + token, TestBackend.FORM,
                "name=" + URLEncoder.encode(name, "UTF-8") + "&gender=female&cellphone=13900000044"
                        + "&id_card=310101199507081234&tourist_type=" + URLEncoder.encode("学生", "UTF-8")));
    }
}
