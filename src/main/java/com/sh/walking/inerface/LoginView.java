/*
 * Extends BaseView with login outcome callbacks, and success hands over the login response.
 */
package com.sh.walking.inerface;

import com.sh.walking.base.BaseView;
import com.sh.walking.response.LoginResponse;

public interface LoginView extends BaseView {
    void onLoginSuccess(LoginResponse response);
    void onLoginFailed();
}
