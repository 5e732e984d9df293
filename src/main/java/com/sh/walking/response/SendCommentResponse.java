/*
 * A missing status key leaves 0, which is not the saved value.
 */
package com.sh.walking.response;

/**
 * Comment reply; status 1 means the comment was saved.
 */
public class SendCommentResponse {

    private int status;

    public int getStatus() {
        return status;
    }
}
