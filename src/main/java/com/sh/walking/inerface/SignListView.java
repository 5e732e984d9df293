/*
 * Receives a sign list or a failure, each with a load flag, or a token-invalid notice.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.SignListResponse;

public interface SignListView {
    void onSuccess(boolean load, SignListResponse response);
    void onFailed(boolean load);
    void onTokenInvalidate();
}
