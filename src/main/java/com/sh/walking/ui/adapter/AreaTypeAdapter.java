/*
 * Binds each area entry to one title chip in the search type list and styles the chip from the
 * entry's select flag. The adapter only reads that flag, so whatever changes it must also refresh
 * the list before the chips restyle.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sh.walking.R;
import com.sh.walking.response.AreaBean;

import java.util.List;

public class AreaTypeAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {

    public AreaTypeAdapter(@Nullable List<AreaBean> data) {
        super(R.layout.item_search_type, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AreaBean item) {
        TextView tvTitle = helper.getView(com.modu.app.R.id.tv_title);
        tvTitle.setText(item.getTitle());
        // Both branches set the text color and the background, so a recycled row never keeps the
        // selected styling of the item it showed before.
        if (item.isSelect()) {
            tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            tvTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_type_focus));
        } else {
            tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.c_666666));
            tvTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_type_normal));
        }
    }
}
