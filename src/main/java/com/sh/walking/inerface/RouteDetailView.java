/*
 * Three independent success/failure pairs, for route detail, its buildings and a time list, each
 * success carrying its own response type and none carrying a paging flag.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.RouteBuildingResponse;
import com.sh.walking.response.RouteDetailResponse;
import com.sh.walking.response.TimeListResponse;

public interface RouteDetailView {
    void onSuccess(RouteDetailResponse response);
    void onFailed();
    void onBuildingSuccess(RouteBuildingResponse response);
    void onBuildingFailed();
    void onTimeSuccess(TimeListResponse response);
    void onTimeFailed();
}
