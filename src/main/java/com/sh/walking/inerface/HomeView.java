/*
 * Receives a content list or a failure, and both carry the same load flag.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.ContentListResponse;

public interface HomeView {
    void onSuccess(boolean load, ContentListResponse response);
    void onFailed(boolean load);
}
