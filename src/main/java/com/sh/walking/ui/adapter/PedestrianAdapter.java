/*
 * Binds applicant rows with name, mobile and ID card number, and a gender label picked from the
 * item's gender field.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sh.walking.R;
import com.sh.walking.response.PedestrianListResponse;

import java.util.List;

public class PedestrianAdapter extends BaseQuickAdapter<PedestrianListResponse.ItemsBean, BaseViewHolder> {

    public PedestrianAdapter(@Nullable List<PedestrianListResponse.ItemsBean> data) {
        super(R.layout.item_apply_pedestrian, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, PedestrianListResponse.ItemsBean item) {
        helper.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_mobile, item.getCellphone())
                .setText(R.id.tv_idCard, item.getId_card());
        // Only the exact value "male" selects the male label; any other value gets the other
        // label. The gender field must be non-null, since equals is called on it.
        if (item.getGender().equals("male")) {
            helper.setText(R.id.sexTextView, "男");
        } else {
            helper.setText(R.id.sexTextView, "女");
        }

    }
}
