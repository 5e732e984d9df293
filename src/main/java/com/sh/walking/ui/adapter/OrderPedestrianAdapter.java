/*
 * Binds the traveling persons of an order into rows of name, phone and a gender label.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sh.walking.R;
import com.sh.walking.response.MyRouteListResponse;

import java.util.List;

public class OrderPedestrianAdapter extends BaseQuickAdapter<MyRouteListResponse.ItemsBean.TravelingPersonBean, BaseViewHolder> {


    public OrderPedestrianAdapter(@Nullable List<MyRouteListResponse.ItemsBean.TravelingPersonBean> data) {
        super(R.layout.item_order_pedestrian, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MyRouteListResponse.ItemsBean.TravelingPersonBean item) {
        // The phone number is shown as returned, without masking.
        holder.setText(com.modu.app.R.id.tv_name, item.getName())

              .setText(com.modu.app.R.id.tv_mobile,  item.getCellphone());
        // Only the exact string male picks the first label; any other gender value, including one
        // in different case, shows the second.
        if (item.getGender().equals("male")) {
            holder.setText(R.id.tv_sex,"男");
        }else{
            holder.setText(R.id.tv_sex,"女");
        }
    }
}
