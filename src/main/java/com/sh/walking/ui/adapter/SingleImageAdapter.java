package com.sh.walking.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.a.a.a_2;
import com.chad.library.a.a.b_2;
import com.jeremy.imageloader.ImageLoader;
import com.sh.walking.R;

import java.util.List;

/**
 * Image cell for CommentAdapter's grid; items arrive as URLs already run through parseAllFullUrls,
 * with default_img_map as the fallback.
 */
public class SingleImageAdapter extends a_2<String, b_2> {

    public SingleImageAdapter(@Nullable List<String> data) {
        super(R.layout.item_single_image, data);
    }

    @Override
    protected void a(b_2 helper, String item) {
        ImageView imageView = helper.b(R.id.image);
        ImageLoader.getInstance().loadImage(b, item, R.mipmap.default_img_map, imageView);
    }
}
