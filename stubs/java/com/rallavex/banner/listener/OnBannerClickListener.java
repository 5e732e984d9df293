/*
 * Stand-in for the banner library's OnBannerClickListener (com.rallavex.banner): told which page was tapped.
 */
package com.rallavex.banner.listener;

public interface OnBannerClickListener {
    /** position is 0-based, an index into the list given to setImages. */
    void onBannerClick(int position);
}
