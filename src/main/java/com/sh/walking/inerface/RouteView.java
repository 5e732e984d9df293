/*
 * Receives a route list with a load flag, an unflagged failure, or a token-invalid notice.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.RouteListResponse;

public interface RouteView {
    void onSuccess(boolean isLoad, RouteListResponse response);
    void onFailed();
    void onTokenInvalidate();
}
