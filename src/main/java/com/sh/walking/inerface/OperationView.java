/*
 * Reports success as an OperationType plus a message, or a token-invalid notice, and no failure
 * callback exists.
 */
package com.sh.walking.inerface;

public interface OperationView {
    void onOperationSuccess(OperationType type, String message);
    void onTokenInvalidate();
}
