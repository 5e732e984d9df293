/*
 * Receives either a building detail response or an argument-less failure notice.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.BuildingDetailResponse;

public interface BuildingDetailView {
    void onDetailSuccess(BuildingDetailResponse response);
    void onDetailFailed();
}
