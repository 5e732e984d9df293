/*
 * Binds notices into rows with title, update date and thumbnail, and shows a delete icon on every
 * row while delete mode is on.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.ui.model.NoticeBean;
import com.sh.walking.util.DateUtils;
import com.sh.walking.util.ImageUrlUtils;

import java.util.List;

public class NoticeAdapter extends BaseQuickAdapter<NoticeBean, BaseViewHolder> {
    private boolean deleteMode = false;

    public NoticeAdapter(@Nullable List<NoticeBean> data) {
        super(R.layout.item_notice, data);
    }

    /**
     * Changing the mode rebinds every row through notifyDataSetChanged, and that rebind is what
     * shows or hides the icons.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    public boolean getDeleteMode() {
        return deleteMode;
    }

    @Override
    protected void convert(BaseViewHolder holder, NoticeBean item) {
        if (deleteMode) {
            holder.setVisible(R.id.iv_delete,true);
        }else{
            holder.setVisible(R.id.iv_delete,false);
        }
        // The update time is formatted by DateUtils with the day-only pattern yyyy-MM-dd.
        holder.setText(com.modu.app.R.id.tv_title, item.getTitle())
              .setText(com.modu.app.R.id.tv_time, DateUtils.formatSeconds(item.getUpdate_time(),"yyyy-MM-dd"));
        ImageView image = holder.getView(com.modu.app.R.id.image);
        ImageLoader.getInstance().loadImage(mContext, ImageUrlUtils.parseFirstFullUrl(item.getThumb(), "file"),image);
        // The delete icon is registered even when hidden; its clicks reach the adapter's child
        // click listener.
        holder.addOnClickListener(R.id.iv_delete);
    }
}
