/*
 * Lists time entries, each row showing only the item's title in tv_time. Any click handling comes
 * from listeners set on the base adapter.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sh.walking.R;
import com.sh.walking.response.TimeListResponse;

import java.util.List;

public class TimeAdapter extends BaseQuickAdapter<TimeListResponse.ItemsBean, BaseViewHolder> {

    public TimeAdapter(@Nullable List<TimeListResponse.ItemsBean> data) {
        super(R.layout.item_time, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TimeListResponse.ItemsBean bean) {
        helper.setText(R.id.tv_time, bean.getTitle());

    }
}
