/*
 * Separate get and delete outcomes, where only get success carries a pedestrian list, plus a
 * shared token-invalid notice.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.PedestrianListResponse;

public interface PedestrianView {
    void onGetSuccess(PedestrianListResponse response);
    void onDeleteSuccess();
    void onGetFailed();
    void onDeleteFailed();
    void onTokenInvalidate();
}
