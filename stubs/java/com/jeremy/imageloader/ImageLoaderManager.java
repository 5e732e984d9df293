/*
 * Stand-in for the image loader library's ImageLoaderManager (com.jeremy.imageloader): the same loading as
 * ImageLoader, through Glide 4.9.0.
 */
package com.jeremy.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoaderManager {

    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    public void displayImage(Context context, String url, ImageView imageView) {
        ImageLoader.into(Glide.with(context), url, 0, imageView);
    }
}
