/*
 * Extends BaseView with argument-less logout success and failure callbacks.
 */
package com.sh.walking.inerface;

import com.sh.walking.base.BaseView;

public interface LogoutView extends BaseView {
    void logoutSuccess();
    void logoutFailed();
}
