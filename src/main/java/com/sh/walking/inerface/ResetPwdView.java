/*
 * Two argument-less callbacks for a password reset's success or failure.
 */
package com.sh.walking.inerface;

public interface ResetPwdView {
    void onResetPwdFailed();
    void onResetPwdSuccess();
}
