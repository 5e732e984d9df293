/*
 * Receives a message list or a failure, each with a load flag, or a token-invalid notice.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.MessageListResponse;

public interface MyMessageView {
    void onSuccess(boolean load, MessageListResponse response);
    void onFailed(boolean load);
    void onTokenInvalidate();
}
