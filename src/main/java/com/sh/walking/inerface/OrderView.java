/*
 * Three argument-less outcomes of a cancel request: success, invalidate and failure.
 */
package com.sh.walking.inerface;

public interface OrderView {
    void onCancelSuccess();
    void onCancelInvalidate();
    void onCancelFailed();
}
