/*
 * Receives a comment list or a failure, and both carry the same load flag.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.CommentListResponse;

public interface CommentView {
    void onSuccess(boolean load, CommentListResponse response);
    void onFailed(boolean load);
}
