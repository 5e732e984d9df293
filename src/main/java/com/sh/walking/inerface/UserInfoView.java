/*
 * Extends BaseView with user info fetch outcomes and an isLogin callback that reports a
 * login-state boolean.
 */
package com.sh.walking.inerface;

import com.sh.walking.base.BaseView;
import com.sh.walking.response.UserInfoResponse;

public interface UserInfoView extends BaseView {
    void getInfoSuccess(UserInfoResponse response);
    void getInfoFailed();
    void isLogin(boolean isLogin);
}
