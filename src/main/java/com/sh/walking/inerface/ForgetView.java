/*
 * Extends BaseView with outcome callbacks for an SMS send, whose success echoes the contact, and
 * for a password update.
 */
package com.sh.walking.inerface;

import com.sh.walking.base.BaseView;
import com.sh.walking.response.RegisterResponse;

public interface ForgetView extends BaseView {
    void onSmsSuccess(String contact);
    void onSmsFailed();
    void updatePwdSuccess(RegisterResponse response);
    void updatePwdFailed();
}
