/*
 * Receives either an article detail response or an argument-less failure notice.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.ArticleDetailResponse;

public interface ArticleDetailView {
    void onDetailSuccess(ArticleDetailResponse response);
    void onDetailFailed();
}
