/*
 * Binds browsing-history rows that can also carry a date header or act as empty placeholders. The
 * header slot has three states: a relative-day label when titleTime is set, an empty visible slot,
 * or hidden when isHideTime is true. An item with an empty title is a placeholder: its container
 * is hidden, its texts are cleared and its image is made invisible, so the row keeps its space.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.util.DateUtil;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.response.HistoryBuildingBean;
import com.sh.walking.util.ImageUrlUtils;

import java.util.List;

public class HistoryAdapter extends BaseQuickAdapter<HistoryBuildingBean, BaseViewHolder> {

    public HistoryAdapter(@Nullable List<HistoryBuildingBean> data) {
        super(R.layout.item_history, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HistoryBuildingBean item) {
        // Every branch sets both the text and the visibility, so a recycled row never keeps the
        // previous item's header state.
        if (TextUtils.isEmpty(item.getTitleTime())) {
            if (item.isHideTime()) {
                helper.getView(R.id.tv_time).setVisibility(View.GONE);
            } else {
                helper.setText(R.id.tv_time, "");
                helper.getView(R.id.tv_time).setVisibility(View.VISIBLE);
            }
        } else {
            helper.getView(R.id.tv_time).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_time, DateUtil.getRelativeDay(item.getTitleTime()));
        }

        // A placeholder clears tv_time even if a relative-day label was set above, but it keeps
        // the visibility chosen there.
        if (TextUtils.isEmpty(item.getTitle())) {
            // 没有数据,清空视图
            helper.setVisible(R.id.container, false);
            helper.setText(R.id.tv_time, "");
            helper.setText(R.id.tv_name, "")
                    .setText(R.id.tv_sub_title, "")
                    .setText(R.id.tv_site, "")
                    .setText(R.id.tv_sub_title, "");
            helper.getView(R.id.image).setVisibility(View.INVISIBLE);
        } else {
            // 灌入数据
            helper.setVisible(R.id.container, true);
            // tv_sub_title is set twice; the last call wins, so it shows sub_title.
            helper.setText(R.id.tv_name, item.getTitle())
                    .setText(R.id.tv_sub_title, item.getTitle())
                    .setText(R.id.tv_sub_title, item.getSub_title());

            // Category info may be null; the text is then cleared so a recycled row does not keep
            // an old site name.
            if (item.getBuildingcategoryInfo() != null) {
                helper.setText(R.id.tv_site, item.getBuildingcategoryInfo().getTitle());
            } else {
                helper.setText(R.id.tv_site, "");
            }

            ImageView imageView = helper.getView(R.id.image);
            // Made visible again because a placeholder bind may have left this recycled view
            // INVISIBLE.
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(mContext, ImageUrlUtils.parseFirstFullUrl(item.getThumb(), "file"), R.mipmap.default_img_list,
                    imageView);
        }


    }
}
