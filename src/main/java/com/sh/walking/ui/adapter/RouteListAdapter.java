/*
 * Binds routes into the same item_route rows as ArticleRouteAdapter and adds a delete mode that
 * shows a delete icon on every row. The icon is registered for child clicks.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.response.RouteBean;
import com.sh.walking.util.ImageUrlUtils;

import java.util.List;

public class RouteListAdapter extends BaseQuickAdapter<RouteBean, BaseViewHolder> {
    private boolean deleteMode = false;

    public RouteListAdapter(@Nullable List<RouteBean> data) {
        super(R.layout.item_route, data);
    }

    /**
     * The setter rebinds all rows so the icon visibility matches the new mode.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    public boolean getDeleteMode() {
        return deleteMode;
    }

    @Override
    protected void convert(BaseViewHolder holder, RouteBean item) {
        if (deleteMode) {
            holder.setVisible(R.id.iv_delete,true);
        }else{
            holder.setVisible(R.id.iv_delete,false);
        }
        // Fills subtitle, title and the participants string, with total_number passed through
        // Integer.valueOf.
        holder.setText(com.modu.app.R.id.tv_info, item.getS_title())
              .setText(com.modu.app.R.id.tv_title, item.getTitle())
              .setText(R.id.tv_person, String.format(mContext.getString(R.string.participants),Integer.valueOf(item.getTotal_number())));
        ImageView image = holder.getView(com.modu.app.R.id.image);
        ImageLoader.getInstance().loadImage(mContext, ImageUrlUtils.parseFirstFullUrl(item.getThumb(), "file"),image);
        // Registered on every bind regardless of mode, so delete clicks go to the adapter's child
        // click listener.
        holder.addOnClickListener(R.id.iv_delete);
    }
}
