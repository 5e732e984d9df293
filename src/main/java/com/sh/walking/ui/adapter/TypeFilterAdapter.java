/*
 * Binds each type filter option to a title chip. The chip shows white text on the focus background
 * when the option's select flag is set, and the c_666666 color on the normal background otherwise.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sh.walking.R;
import com.sh.walking.response.TypeBean;

import java.util.List;

public class TypeFilterAdapter extends BaseQuickAdapter<TypeBean, BaseViewHolder> {

    public TypeFilterAdapter(@Nullable List<TypeBean> data) {
        super(R.layout.item_search_type, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TypeBean item) {
        TextView tvTitle = helper.getView(com.modu.app.R.id.tv_title);
        tvTitle.setText(item.getTitle());
        // Every bind sets both the color and the background, so a recycled chip never carries over
        // another item's selection. A changed flag shows only after the item is rebound.
        if (item.isSelect()) {
            tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            tvTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_type_focus));
        } else {
            tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.c_666666));
            tvTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_type_normal));
        }
    }
}
