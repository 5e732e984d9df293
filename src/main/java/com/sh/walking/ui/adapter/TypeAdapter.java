/*
 * Binds category rows: the building count formatted through the dong string resource, the title,
 * and a thumbnail from the first full URL parsed under the "file" key.
 */
package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.response.TypeBean;
import com.sh.walking.util.ImageUrlUtils;

import java.util.List;

public class TypeAdapter extends BaseQuickAdapter<TypeBean, BaseViewHolder> {

    public TypeAdapter(@Nullable List<TypeBean> data) {
        super(R.layout.item_type, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TypeBean item) {
        helper.setText(R.id.tv_num, String.format(mContext.getString(R.string.dong), item.getBuilding_count()))
                .setText(R.id.tv_title, item.getTitle());
        ImageView imageView = helper.getView(R.id.image);
        ImageLoader.getInstance().loadImage(mContext, ImageUrlUtils.parseFirstFullUrl(item.getThumb(), "file"), imageView);
    }
}
