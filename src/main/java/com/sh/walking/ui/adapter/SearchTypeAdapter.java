/*
 * Shows search type options as chips whose text color and background reflect each item's select
 * flag.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sh.walking.R;
import com.sh.walking.response.model.SimpleModel;

import java.util.List;

public class SearchTypeAdapter extends BaseQuickAdapter<SimpleModel, BaseViewHolder> {

    public SearchTypeAdapter(@Nullable List<SimpleModel> data) {
        super(R.layout.item_search_type, data);
    }


    @Override
    protected void convert(BaseViewHolder holder, SimpleModel item) {
        TextView title = holder.getView(com.modu.app.R.id.tv_title);
        title.setText(item.getName());
        // Both branches set both color and background, so a recycled chip never keeps the other
        // state. Selected chips get white text on the focus shape; the others get c_666666 on the
        // normal shape.
        if (item.isSelect()) {
            title.setTextColor(ContextCompat.getColor(mContext,R.color.white));
            title.setBackground(ContextCompat.getDrawable(mContext,R.drawable.shape_type_focus));
        }else{
            title.setTextColor(ContextCompat.getColor(mContext,R.color.c_666666));
            title.setBackground(ContextCompat.getDrawable(mContext,R.drawable.shape_type_normal));
        }
    }

}
