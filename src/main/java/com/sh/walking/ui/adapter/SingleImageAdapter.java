/*
 * Shows one image per row from a list of URL strings, loading each one as given with
 * default_img_map as the fallback. CommentAdapter uses it for the image grid inside comment rows.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;

import java.util.List;

public class SingleImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public SingleImageAdapter(@Nullable List<String> data) {
        super(R.layout.item_single_image, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView imageView = helper.getView(R.id.image);
        ImageLoader.getInstance().loadImage(mContext, item, R.mipmap.default_img_map, imageView);
    }
}
