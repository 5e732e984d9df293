package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.a.a.a_2;
import com.chad.library.a.a.b_2;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.response.TypeBean;
import com.sh.walking.util.ImageUrlUtils;

import java.util.List;

/**
 * One category tile per row; the dong format string receives the building count as its argument.
 */
public class TypeAdapter extends a_2<TypeBean, b_2> {

    public TypeAdapter(@Nullable List<TypeBean> data) {
        super(R.layout.item_type, data);
    }

    @Override
    protected void a(b_2 helper, TypeBean item) {
        helper.a(R.id.tv_num, String.format(b.getString(R.string.dong), item.getBuilding_count()))
                .a(R.id.tv_title, item.getTitle());
        ImageView imageView = helper.b(R.id.image);
        // The image comes from the thumb's "file" entry through parseFirstFullUrl, with no
        // placeholder.
        ImageLoader.getInstance().loadImage(b, ImageUrlUtils.parseFirstFullUrl(item.getThumb(), "file"), imageView);
    }
}
