/*
 * Banner image loader that hands each image to Glide, using one resource as both placeholder and
 * error image.
 */
package com.sh.walking.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rallavex.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, int defaultResId, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.error(defaultResId).placeholder(defaultResId);
        // The application context keeps the request from depending on the lifecycle of the context
        // passed in.
        Glide.with(context.getApplicationContext())
                .load(path)
                .apply(options)
                .into(imageView);
    }
}
