/*
 * Wraps one UserProfile, the same object UpdateUserResponse carries.
 */
package com.sh.walking.response;

public class UserInfoResponse {

    private UserProfile userProfile;

    public UserProfile getUserProfile() {
        return userProfile;
    }
}
