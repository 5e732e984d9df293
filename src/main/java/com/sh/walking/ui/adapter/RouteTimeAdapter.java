/*
 * Shows each time option as a row with its title and its price, with the price inserted into the
 * money string resource through String.format.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sh.walking.R;
import com.sh.walking.response.TimeListResponse;

import java.util.List;

public class RouteTimeAdapter extends BaseQuickAdapter<TimeListResponse.ItemsBean, BaseViewHolder> {

    public RouteTimeAdapter(@Nullable List<TimeListResponse.ItemsBean> data) {
        super(R.layout.item_route_time, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TimeListResponse.ItemsBean item) {
        helper.setText(com.modu.app.R.id.tv_time, item.getTitle())
                .setText(R.id.tv_money, String.format(mContext.getString(R.string.money), item.getPrice()));
    }
}
