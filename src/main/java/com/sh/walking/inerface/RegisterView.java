/*
 * Extends BaseView with SMS outcomes, both of which echo the contact, and register outcomes, where
 * success carries the register response.
 */
package com.sh.walking.inerface;

import com.sh.walking.base.BaseView;
import com.sh.walking.response.RegisterResponse;

public interface RegisterView extends BaseView {
    void onSmsSuccess(String contact);
    void onSmsFailed(String contact);
    void registerSuccess(RegisterResponse response);
    void registerFailed();
}
