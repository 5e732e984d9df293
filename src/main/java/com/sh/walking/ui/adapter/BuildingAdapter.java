package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.a.a.a_2;
import com.chad.library.a.a.b_2;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;
import com.sh.walking.response.BuildingBean;
import com.sh.walking.util.ImageUrlUtils;

import java.util.List;

/**
 * Building rows in the area_item layout, showing title, number and a thumb image.
 */
public class BuildingAdapter extends a_2<BuildingBean, b_2> {

    public BuildingAdapter(@Nullable List<BuildingBean> data) {
        super(R.layout.area_item, data);
    }

    @Override
    protected void a(b_2 helper, BuildingBean item) {

        helper.a(R.id.tv_name, item.getTitle())
                .a(R.id.tv_number, item.getNumber());

        ImageView imageView = helper.b(R.id.image);
        // The thumb is read from its "file" entry through parseFirstFullUrl; no placeholder is
        // given.
        ImageLoader.getInstance().loadImage(b, ImageUrlUtils.parseFirstFullUrl(item.getThumb(), "file"), imageView);
    }
}
