/*
 * Robolectric tests check PedestrianAdapter2 rows in an AdapterHost. setSelectionData with a true
 * flag shows a checkbox on every row, checked for the people in the given selection, and delete
 * mode swaps the checkboxes for delete icons. The beans are built from server-shaped JSON with
 * Gson.
 */
package com.sh.walking.ui.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.sh.walking.R;
import com.sh.walking.response.PedestrianListResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PedestrianAdapter2Test {

    /**
     * Builds a person through Gson, as a server response would, so the bean's fields are filled as
     * in the app.
     */
    private static PedestrianListResponse.ItemsBean person(int id, String name) {
        return AdapterHost.bean("{\"id\":" + id + ",\"name\":\"" + name + "\",\"cellphone\":\"13800000000\","
                + "\"id_card\":\"310101199001011234\",\"gender\":\"male\"}", PedestrianListResponse.ItemsBean.class);
    }

    @Test
    public void selectModeShowsCheckboxesCheckedForTheSelectedOnes() {
        List<PedestrianListResponse.ItemsBean> items = new ArrayList<>(Arrays.asList(person(1, "Li"), person(2, "Wang")));
        PedestrianAdapter2 adapter = new PedestrianAdapter2(items);
        // Only the second person is selected, so only the second checkbox should end up checked.
        adapter.setSelectionData(new ArrayList<>(Collections.singletonList(items.get(1))), true);
        AdapterHost host = AdapterHost.show(adapter);

        CheckBox first = (CheckBox) host.row(0, R.id.checkbox);
        CheckBox second = (CheckBox) host.row(1, R.id.checkbox);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertFalse(first.isChecked());
        assertTrue(second.isChecked());
        // In this mode the delete icon is hidden.
        assertEquals(View.GONE, host.row(0, R.id.iv_delete).getVisibility());

        // a null selection, as setSelectionData allows, checks none
        adapter.setSelectionData(null, true);
        // The new selection is only bound after this layout pass.
        host.layout();
        assertFalse(((CheckBox) host.row(1, R.id.checkbox)).isChecked());
    }

    @Test
    public void deleteModeSwapsTheCheckboxesForDeleteIcons() {
        List<PedestrianListResponse.ItemsBean> items = new ArrayList<>(Arrays.asList(person(1, "Li"), person(2, "Wang")));
        PedestrianAdapter2 adapter = new PedestrianAdapter2(items);
        // An empty selection still shows the checkboxes, all unchecked.
        adapter.setSelectionData(new ArrayList<PedestrianListResponse.ItemsBean>(), true);
        AdapterHost host = AdapterHost.show(adapter);

        adapter.setDeleteMode(true);
        host.layout();
        // In delete mode every row hides its checkbox and shows its delete icon.
        assertEquals(View.GONE, host.row(1, R.id.checkbox).getVisibility());
        assertEquals(View.VISIBLE, host.row(1, R.id.iv_delete).getVisibility());

        // leaving delete mode does not bring edit mode back: both controls hide
        adapter.setDeleteMode(false);
        host.layout();
        assertEquals(View.GONE, host.row(1, R.id.checkbox).getVisibility());
        assertEquals(View.GONE, host.row(1, R.id.iv_delete).getVisibility());
    }
}
