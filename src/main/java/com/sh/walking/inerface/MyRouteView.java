/*
 * Receives a route list or a failure, each with a refresh flag, or a token-invalid notice.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.MyRouteListResponse;

public interface MyRouteView {
    void onGetDataSuccess(boolean refresh, MyRouteListResponse response);
    void onGetDataFailed(boolean refresh);
    void onTokenInvalidate();
}
