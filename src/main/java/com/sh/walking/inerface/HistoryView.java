/*
 * Receives a history list, an argument-less failure, or a separate token-invalid notice.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.HistoryListResponse;

public interface HistoryView {
    void onSuccess(HistoryListResponse response);
    void onFailed();
    void onTokenInvalidate();
}
