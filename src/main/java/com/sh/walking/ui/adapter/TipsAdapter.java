/*
 * Lists route tips, each row showing a numbered title and a description.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sh.walking.R;
import com.sh.walking.response.RouteDetailResponse;

import java.util.List;

public class TipsAdapter extends BaseQuickAdapter<RouteDetailResponse.TipsBean, BaseViewHolder> {

    public TipsAdapter(@Nullable List<RouteDetailResponse.TipsBean> data) {
        super(R.layout.item_tips, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RouteDetailResponse.TipsBean item) {
        // The prefix is the holder's adapter position, which counts from zero and includes any
        // header views. The first tip with no header shows "0/" before its title.
        helper.setText(R.id.title, helper.getAdapterPosition() + "/" + item.getTitle())
                .setText(R.id.description, item.getDescription());
    }
}
