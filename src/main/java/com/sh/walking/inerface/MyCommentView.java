/*
 * Receives a comment list or a failure, each with a load flag, or a token-invalid notice.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.MyCommentListResponse;

public interface MyCommentView {
    void onSuccess(boolean load, MyCommentListResponse response);
    void onFailed(boolean load);
    void onTokenInvalidate();
}
