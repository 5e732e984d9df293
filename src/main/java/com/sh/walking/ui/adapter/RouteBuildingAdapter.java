/*
 * Binds a route's buildings into tiles of title and thumbnail image.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.response.RouteBuildingResponse;
import com.sh.walking.util.ImageUrlUtils;

import java.util.List;

public class RouteBuildingAdapter extends BaseQuickAdapter<RouteBuildingResponse.BuildingsListBean, BaseViewHolder> {


    public RouteBuildingAdapter(@Nullable List<RouteBuildingResponse.BuildingsListBean> data) {
        super(R.layout.item_route_building, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, RouteBuildingResponse.BuildingsListBean item) {
        holder.setText(com.modu.app.R.id.title, item.getTitle());
        ImageView image = holder.getView(com.modu.app.R.id.image);
        // This adapter passes default_img_map to the loader with the thumbnail URL, and its rows
        // register no click children.
        ImageLoader.getInstance().loadImage(mContext, ImageUrlUtils.parseFirstFullUrl(item.getThumb(), "file"),R.mipmap.default_img_map,image);
    }
}
