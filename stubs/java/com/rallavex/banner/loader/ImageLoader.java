/*
 * Stand-in for the banner library's ImageLoader (com.rallavex.banner): fills one page's ImageView.
 */
package com.rallavex.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, int defaultResId, ImageView imageView);
}
