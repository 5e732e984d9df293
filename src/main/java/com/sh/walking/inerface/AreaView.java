/*
 * Two independent success/failure callback pairs: one delivers an area list, the other a building
 * list plus a refresh flag.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.AreaListResponse;
import com.sh.walking.response.BuildingListResponse;

public interface AreaView {
    void onAreaSuccess(AreaListResponse response);
    void onAreaFailed();
    void onBuildingSuccess(boolean isRefresh, BuildingListResponse response);
    void onBuildingFailed(boolean isRefresh);
}
