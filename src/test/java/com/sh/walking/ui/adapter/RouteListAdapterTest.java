/*
 * Robolectric tests check RouteListAdapter rows in an AdapterHost. Each row shows a route's title
 * and its participant count, and a delete icon that stays INVISIBLE until delete mode is turned
 * on. A click on that icon reaches the adapter's child-click listener with the icon's id and the
 * row position.
 */
package com.sh.walking.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sh.walking.R;
import com.sh.walking.response.RouteBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RouteListAdapterTest {

    /**
     * Two routes parsed from JSON with an empty thumb; the second route's total_number of 5
     * becomes the "5人参加" label.
     */
    private static RouteListAdapter twoRoutes() {
        return new RouteListAdapter(new ArrayList<>(Arrays.asList(
                AdapterHost.bean("{\"id\":1,\"title\":\"Bund\",\"s_title\":\"river walk\",\"thumb\":\"\",\"total_number\":3}", RouteBean.class),
                AdapterHost.bean("{\"id\":2,\"title\":\"Old town\",\"s_title\":\"lanes\",\"thumb\":\"\",\"total_number\":5}", RouteBean.class))));
    }

    @Test
    public void deleteModeShowsAndHidesTheDeleteIconOnEveryRow() {
        RouteListAdapter adapter = twoRoutes();
        AdapterHost host = AdapterHost.show(adapter);
        assertEquals("Old town", ((TextView) host.row(1, R.id.tv_title)).getText().toString());
        assertEquals("5人参加", ((TextView) host.row(1, R.id.tv_person)).getText().toString());
        // The delete icon starts hidden but keeps its space in the row.
        assertEquals(View.INVISIBLE, host.row(0, R.id.iv_delete).getVisibility());

        adapter.setDeleteMode(true);
        // Toggling delete mode only takes effect on screen after the rows are bound again.
        host.layout();
        assertEquals(View.VISIBLE, host.row(0, R.id.iv_delete).getVisibility());
        assertEquals(View.VISIBLE, host.row(1, R.id.iv_delete).getVisibility());

        adapter.setDeleteMode(false);
        host.layout();
        assertEquals(View.INVISIBLE, host.row(0, R.id.iv_delete).getVisibility());
        assertEquals(View.INVISIBLE, host.row(1, R.id.iv_delete).getVisibility());
    }

    @Test
    public void deleteIconClickReachesTheChildClickListener() {
        RouteListAdapter adapter = twoRoutes();
        // Holds the clicked view's id and its position; both stay -1 unless the listener runs.
        final int[] clicked = {-1, -1};
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                clicked[0] = view.getId();
                clicked[1] = position;
            }
        });
        AdapterHost host = AdapterHost.show(adapter);
        // Delete mode is turned on first, so the icon is visible when it is clicked.
        adapter.setDeleteMode(true);
        host.layout();

        host.row(1, R.id.iv_delete).performClick();

        assertEquals(R.id.iv_delete, clicked[0]);
        // The reported position is the clicked row's adapter position.
        assertEquals(1, clicked[1]);
    }
}
