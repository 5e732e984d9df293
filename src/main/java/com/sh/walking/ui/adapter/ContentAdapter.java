/*
 * Binds content cards: title, HTML-rendered body, a thumbnail with a fallback, and a date label
 * chosen by priority. An edit-mode flag, changed through setEditMode, which rebinds all rows,
 * shows a delete icon on each row; taps on it reach the host as child clicks.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.response.ContentBean;
import com.sh.walking.util.DateUtils;
import com.sh.walking.util.ImageUrlUtils;

import java.util.List;

public class ContentAdapter extends BaseQuickAdapter<ContentBean, BaseViewHolder> {

    private boolean editMode = false;

    public ContentAdapter(@Nullable List<ContentBean> data) {
        super(R.layout.item_content, data);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean getEditMode() {
        return editMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContentBean item) {

        if (editMode) {
            helper.setVisible(R.id.iv_delete, true);
        } else {
            helper.setVisible(R.id.iv_delete, false);
        }

        // setGone's second argument means visible, so the panorama badge shows only when vtour_id
        // is non-empty.
        helper.setGone(R.id.iv_panorama, !TextUtils.isEmpty(item.vtour_id));

        // Priority: a panorama label wins; otherwise a today label when update_time is today
        // (multiplied by 1000 to give milliseconds); otherwise the update date as yyyy-MM-dd.
        if (!TextUtils.isEmpty(item.vtour_id)) {
            helper.setText(R.id.tv_date, "全景漫游");
        } else if (DateUtils.isSameDay(item.getUpdate_time() * 1000L)) {
            helper.setText(R.id.tv_date, "今日推荐");
        } else {
            helper.setText(R.id.tv_date, DateUtils.formatSeconds(item.getUpdate_time(), "yyyy-MM-dd"));
        }

        // The body view is shown only when the content is non-empty.
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_content, Html.fromHtml(item.getContent()))
                .setGone(R.id.tv_content, !TextUtils.isEmpty(item.getContent()));

        ImageView imageView = helper.getView(R.id.image);
        ImageLoader.getInstance().loadImage(mContext, ImageUrlUtils.parseFirstFullUrl(item.getThumb(), "file"), R.mipmap.default_building_detail,
                imageView);

        helper.addOnClickListener(R.id.iv_delete);
    }
}
