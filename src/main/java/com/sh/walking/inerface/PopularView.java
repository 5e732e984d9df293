/*
 * Receives a popular list or a failure, each with a load flag, or a token-invalid notice.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.PopularListResponse;

public interface PopularView {
    void onSuccess(boolean load, PopularListResponse response);
    void onFailed(boolean load);
    void onTokenInvalidate();
}
