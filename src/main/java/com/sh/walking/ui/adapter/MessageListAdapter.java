/*
 * Renders one route message row per item. Each row gets an unread marker and a status sentence
 * chosen from the sign-up status. It also shows the formatted creation time, the itinerary title,
 * subtitle and introduction, and a thumbnail loaded from the URL derived from the itinerary's
 * thumbnail field.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jeremy.imageloader.ImageLoaderManager;
import com.sh.walking.R;
import com.sh.walking.response.RouteMsgList;
import com.sh.walking.util.DateUtils;
import com.sh.walking.util.ImageUrlUtils;

import java.util.List;

public class MessageListAdapter extends BaseQuickAdapter<RouteMsgList.ItemsBean, BaseViewHolder> {

    public MessageListAdapter(@Nullable List<RouteMsgList.ItemsBean> data) {
        super(R.layout.item_message, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RouteMsgList.ItemsBean item) {
        // The dot is gone when is_read equals 0 and is shown for any other value.
        helper.setGone(R.id.dot, item.getIs_read() == 0);
        TextView tvStatus = helper.getView(com.modu.app.R.id.tv_status);
        // Statuses 0, 1 and 2 each have their own text. Status 3 shares the default branch, so an
        // unknown value such as 5 also reads as a cancelled sign-up.
        switch (item.getData().getSignup_status()) {
            case 0:
                tvStatus.setText("已报名，请等待支付确认");
                break;
            case 1:
                tvStatus.setText("确定出队，可在订单中查看领队信息");
                break;
            case 2:
                tvStatus.setText("已完成");
                break;
            case 3:
            default:
                tvStatus.setText("已取消报名，感谢您的支持");
        }
        helper.setText(com.modu.app.R.id.tv_time, DateUtils.formatSeconds(item.getCreate_time(), "yyyy年MM月dd日 HH:mm"))
                .setText(com.modu.app.R.id.tv_title, item.getData().getItinerary_title())
                .setText(com.modu.app.R.id.tv_sub_title, item.getData().getItinerary_s_title())
                .setText(com.modu.app.R.id.tv_introduce, item.getData().getItinerary_introduce());
        ImageView imageView = helper.getView(com.modu.app.R.id.image);
        // The thumbnail field goes through parseFirstFullUrl with the "file" key, and the returned
        // URL is loaded straight into the row image.
        ImageLoaderManager.getInstance().displayImage(mContext, ImageUrlUtils.parseFirstFullUrl(item.getData().getItinerary_thumb(), "file"), imageView);
    }
}
