/*
 * Receives a phone string on success, or an argument-less failure notice.
 */
package com.sh.walking.inerface;

public interface LoadingView {
    void onLoadingSuccess(String phone);
    void onLoadingFailed();
}
