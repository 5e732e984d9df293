/*
 * Binds each building item to an area_item row. The title and number go into two text views, and
 * the first full URL parsed from the thumb field under the "file" key is loaded into the row's
 * image through the shared ImageLoader.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.response.BuildingBean;
import com.sh.walking.util.ImageUrlUtils;

import java.util.List;

public class BuildingAdapter extends BaseQuickAdapter<BuildingBean, BaseViewHolder> {

    public BuildingAdapter(@Nullable List<BuildingBean> data) {
        super(R.layout.area_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BuildingBean item) {

        helper.setText(R.id.tv_name, item.getTitle())
                .setText(R.id.tv_number, item.getNumber());

        ImageView imageView = helper.getView(R.id.image);
        ImageLoader.getInstance().loadImage(mContext, ImageUrlUtils.parseFirstFullUrl(item.getThumb(), "file"), imageView);
    }
}
