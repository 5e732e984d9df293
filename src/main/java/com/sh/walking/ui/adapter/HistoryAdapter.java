package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.a.a.a_2;
import com.chad.library.a.a.b_2;
import com.common.module.util.DateUtil;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.response.HistoryBuildingBean;
import com.sh.walking.util.ImageUrlUtils;

import java.util.List;

/**
 * History rows; a row with an empty title is kept as a blank placeholder.
 */
public class HistoryAdapter extends a_2<HistoryBuildingBean, b_2> {

    public HistoryAdapter(@Nullable List<HistoryBuildingBean> data) {
        super(R.layout.item_history, data);
    }

    @Override
    protected void a(b_2 helper, HistoryBuildingBean item) {
        // With no title time, hideTime removes the label; otherwise it stays visible but blank.
        if (TextUtils.isEmpty(item.getTitleTime())) {
            if (item.isHideTime()) {
                helper.b(R.id.tv_time).setVisibility(View.GONE);
            } else {
                helper.a(R.id.tv_time, "");
                helper.b(R.id.tv_time).setVisibility(View.VISIBLE);
            }
        } else {
            helper.b(R.id.tv_time).setVisibility(View.VISIBLE);
            helper.a(R.id.tv_time, DateUtil.getRelativeDay(item.getTitleTime()));
        }

        if (TextUtils.isEmpty(item.getTitle())) {
            // 没有数据,清空视图
            helper.b(R.id.container, false);
            // This overrides the tv_time call above, so a placeholder row's time is blank even
            // when titleTime is set.
            helper.a(R.id.tv_time, "");
            helper.a(R.id.tv_name, "")
                    .a(R.id.tv_sub_title, "")
                    .a(R.id.tv_site, "")
                    .a(R.id.tv_sub_title, "");
            // INVISIBLE rather than GONE so the placeholder keeps the image's space.
            helper.b(R.id.image).setVisibility(View.INVISIBLE);
        } else {
            // 灌入数据
            helper.b(R.id.container, true);
            helper.a(R.id.tv_name, item.getTitle())
                    .a(R.id.tv_sub_title, item.getTitle())
                    .a(R.id.tv_sub_title, item.getSub_title());

            // Null category info sets an empty site rather than leaving a recycled row's value.
            if (item.getBuildingcategoryInfo() != null) {
                helper.a(R.id.tv_site, item.getBuildingcategoryInfo().getTitle());
            } else {
                helper.a(R.id.tv_site, "");
            }

            ImageView imageView = helper.b(R.id.image);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(b, ImageUrlUtils.parseFirstFullUrl(item.getThumb(), "file"), R.mipmap.default_img_list,
                    imageView);
        }


    }
}
