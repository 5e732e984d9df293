/*
 * Stand-in for the image loader library (com.jeremy.imageloader): loads a URL or path into an ImageView through
 * Glide 4.9.0; a given resource id is the placeholder and the error image.
 */
package com.jeremy.imageloader;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(Context context, String url, ImageView imageView) {
        into(Glide.with(context), url, 0, imageView);
    }

    public void loadImage(Context context, String url, int placeholderResId, ImageView imageView) {
        into(Glide.with(context), url, placeholderResId, imageView);
    }

    public void load(Context context, String url, ImageView imageView) {
        into(Glide.with(context), url, 0, imageView);
    }

    public void load(Context context, String url, int placeholderResId, ImageView imageView) {
        into(Glide.with(context), url, placeholderResId, imageView);
    }

    public void load(Fragment fragment, String url, int placeholderResId, ImageView imageView) {
        into(Glide.with(fragment), url, placeholderResId, imageView);
    }

    public void displayImage(Context context, String url, ImageView imageView) {
        into(Glide.with(context), url, 0, imageView);
    }

    public void displayImage(Context context, String url, int placeholderResId, ImageView imageView) {
        into(Glide.with(context), url, placeholderResId, imageView);
    }

    /**
     * The local file behind a path, or null. Glide's disk cache can't be asked without blocking the calling
     * (main) thread, so a remote URL gives null and is loaded again.
     */
    public File getCacheFile(Context context, String url) {
        if (url == null || !url.startsWith("/")) {
            return null;
        }
        File file = new File(url);
        return file.isFile() ? file : null;
    }

    static void into(RequestManager glide, String url, int placeholderResId, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        if (placeholderResId != 0) {
            options = options.placeholder(placeholderResId).error(placeholderResId);
        }
        glide.load(url).apply(options).into(imageView);
    }
}
