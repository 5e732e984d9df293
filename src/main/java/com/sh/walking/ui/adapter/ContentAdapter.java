package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.a.a.a_2;
import com.chad.library.a.a.b_2;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.response.ContentBean;
import com.sh.walking.util.DateUtils;
import com.sh.walking.util.ImageUrlUtils;

import java.util.List;

/**
 * Content cards with an edit mode that reveals a delete icon on each row.
 */
public class ContentAdapter extends a_2<ContentBean, b_2> {

    private boolean editMode = false;

    public ContentAdapter(@Nullable List<ContentBean> data) {
        super(R.layout.item_content, data);
    }

    /**
     * Rebinds all rows so every delete icon follows the new mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    protected void a(b_2 helper, ContentBean item) {

        if (editMode) {
            helper.b(R.id.iv_delete, true);
        } else {
            helper.b(R.id.iv_delete, false);
        }

        helper.a(R.id.iv_panorama, !TextUtils.isEmpty(item.vtour_id));

        // A panorama id takes priority over both date labels, even for today's items.
        if (!TextUtils.isEmpty(item.vtour_id)) {
            helper.a(R.id.tv_date, "全景漫游");
        } else if (DateUtils.isSameDay(item.getUpdate_time() * 1000L)) {
            helper.a(R.id.tv_date, "今日推荐");
        } else {
            helper.a(R.id.tv_date, DateUtils.formatDate(item.getUpdate_time(), "yyyy-MM-dd"));
        }

        helper.a(R.id.tv_title, item.getTitle())
                .a(R.id.tv_content, Html.fromHtml(item.getContent()))
                .a(R.id.tv_content, !TextUtils.isEmpty(item.getContent()));

        ImageView imageView = helper.b(R.id.image);
        ImageLoader.getInstance().loadImage(b, ImageUrlUtils.parseFirstFullUrl(item.getThumb(), "file"), R.mipmap.default_building_detail,
                imageView);

        helper.a(R.id.iv_delete);
    }
}
