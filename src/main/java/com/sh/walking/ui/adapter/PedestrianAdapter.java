package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.a.a.a_2;
import com.chad.library.a.a.b_2;
import com.sh.walking.R;
import com.sh.walking.response.PedestrianListResponse;

import java.util.List;

/**
 * Binds one pedestrian entry per row of item_apply_pedestrian.
 */
public class PedestrianAdapter extends a_2<PedestrianListResponse.ItemsBean, b_2> {

    public PedestrianAdapter(@Nullable List<PedestrianListResponse.ItemsBean> data) {
        super(R.layout.item_apply_pedestrian, data);
    }


    @Override
    protected void a(b_2 helper, PedestrianListResponse.ItemsBean item) {
        helper.a(R.id.tv_name, item.getName())
                .a(R.id.tv_mobile, item.getCellphone())
                .a(R.id.tv_idCard, item.getId_card());
        // Only the exact, case-sensitive string "male" picks the first label; any other gender
        // value, including "Male", falls to the second.
        if (item.getGender().equals("male")) {
            helper.a(R.id.sexTextView, "男");
        } else {
            helper.a(R.id.sexTextView, "女");
        }

    }
}
