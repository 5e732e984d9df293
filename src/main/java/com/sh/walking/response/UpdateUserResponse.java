/*
 * Reply whose UserInfoResponse gives the saved UserProfile through getUserProfile().
 */
package com.sh.walking.response;

/**
 * Reply to a profile change: the profile as saved is in message.
 */
public class UpdateUserResponse {

    private UserInfoResponse message;

    public UserInfoResponse getMessage() {
        return message;
    }
}
