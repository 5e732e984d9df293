/*
 * Receives a building list or an argument-less failure, with no paging flag on either.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.BuildingListResponse;

public interface MapListView {
    void onSuccess(BuildingListResponse response);
    void onFailed();
}
