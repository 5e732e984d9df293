/*
 * Binds the user's itinerary orders into rows with order number, title, start time and a
 * status-dependent pair of status label and action button. The integer status picks the label
 * text, the colors and the button background in one switch. The action view is registered for the
 * adapter's child click handling.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.response.MyRouteListResponse;
import com.sh.walking.util.ImageUrlUtils;

import java.util.List;

public class MyRouteAdapter extends BaseQuickAdapter<MyRouteListResponse.ItemsBean, BaseViewHolder> {


    public MyRouteAdapter(@Nullable List<MyRouteListResponse.ItemsBean> data) {
        super(R.layout.item_my_route, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MyRouteListResponse.ItemsBean item) {
        // The status view first gets the raw number as text. The switch below replaces it for
        // statuses 0 through 4, and any other value keeps the number.
        holder.setText(com.modu.app.R.id.tv_orderNo, String.format(mContext.getString(R.string.order_no), item.getNumber()))
              .setText(com.modu.app.R.id.tv_title, item.getItinerary().getTitle())
              .setText(com.modu.app.R.id.tv_status, String.valueOf(item.getStatus()))
              .setText(com.modu.app.R.id.tv_time, String.format(mContext.getString(R.string.start_time), item.getTraveltime().getStart_time()));
        TextView status = holder.getView(com.modu.app.R.id.tv_status);
        TextView action = holder.getView(com.modu.app.R.id.tv_action);
        // 按订单状态设置状态文字与操作按钮样式
        switch (item.getStatus()) {
            // Rows are recycled, so each case sets every color and background itself.
            case 0:
                status.setTextColor(ContextCompat.getColor(mContext,R.color.global_highlight_color));
                status.setText("待确认");
                action.setText("取消报名");
                action.setTextColor(ContextCompat.getColor(mContext,R.color.global_highlight_color));
                action.setBackgroundResource(R.drawable.shape_rect_line);
                break;
            // Status 1 differs from 0 only in its label; the cancel action and outlined style are
            // the same.
            case 1:
                status.setTextColor(ContextCompat.getColor(mContext,R.color.global_highlight_color));
                status.setText("已确认");
                action.setText("取消报名");
                action.setTextColor(ContextCompat.getColor(mContext,R.color.global_highlight_color));
                action.setBackgroundResource(R.drawable.shape_rect_line);
                break;
            // Status 2 keeps the confirmed label; the action becomes grey text on a white
            // background instead of the outlined shape.
            case 2:
                status.setTextColor(ContextCompat.getColor(mContext,R.color.global_highlight_color));
                status.setText("已确认");
                action.setText("正在申请退款");
                action.setTextColor(ContextCompat.getColor(mContext,R.color.c_999999));
                action.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white));
                status.setTextColor(ContextCompat.getColor(mContext,R.color.global_highlight_color));
                break;
            // Status 3 greys both the status and the action text, with the action on a white
            // background.
            case 3:
                status.setTextColor(ContextCompat.getColor(mContext,R.color.c_999999));
                status.setText("已取消");
                action.setText("退款成功");
                action.setTextColor(ContextCompat.getColor(mContext,R.color.c_999999));
                action.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white));
                break;
            // Status 4 is the only case with white action text on a filled highlight background.
            case 4:
                status.setTextColor(ContextCompat.getColor(mContext,R.color.c_999999));
                status.setText("已完成");
                action.setText("去点评");
                action.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                action.setBackgroundColor(ContextCompat.getColor(mContext,R.color.global_highlight_color));
                break;
        }
        // Registered on every bind, for every status, so the action view reports clicks to the
        // adapter's child click listener.
        holder.addOnClickListener(com.modu.app.R.id.tv_action);

        ImageView imageView =  holder.getView(com.modu.app.R.id.imageView);
        // The thumbnail comes from the nested itinerary, not from the order item itself.
        ImageLoader.getInstance().loadImage(mContext, ImageUrlUtils.parseFirstFullUrl(item.getItinerary().getThumb(), "file"),imageView);
    }
}
