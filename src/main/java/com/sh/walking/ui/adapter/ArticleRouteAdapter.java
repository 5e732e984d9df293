/*
 * Binds itinerary entries from an article detail response into rows of the shared route layout.
 * Each bind hides the delete icon, fills subtitle, title and participant count, then loads the
 * thumbnail through the shared ImageLoader.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.response.ArticleDetailResponse;
import com.sh.walking.util.ImageUrlUtils;

import java.util.List;

public class ArticleRouteAdapter extends BaseQuickAdapter<ArticleDetailResponse.ItinerariesListBean, BaseViewHolder> {


    public ArticleRouteAdapter(@Nullable List<ArticleDetailResponse.ItinerariesListBean> data) {
        super(R.layout.item_route, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ArticleDetailResponse.ItinerariesListBean item) {
        // The route layout has a delete icon that this list never uses, so it is hidden on every
        // bind.
        holder.setVisible(R.id.iv_delete,false);
        // total_number goes through Integer.valueOf before it is formatted into the participants
        // string resource.
        holder.setText(com.modu.app.R.id.tv_info, item.getS_title())
              .setText(com.modu.app.R.id.tv_title, item.getTitle())
              .setText(R.id.tv_person, String.format(mContext.getString(R.string.participants),Integer.valueOf(item.getTotal_number())));
        ImageView image = holder.getView(com.modu.app.R.id.image);
        ImageLoader.getInstance().loadImage(mContext, ImageUrlUtils.parseFirstFullUrl(item.getThumb(), "file"),image);
    }
}
