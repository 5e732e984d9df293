/*
 * Receives a unit list, an argument-less failure, or a token-invalid notice.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.UnitListResponse;

public interface SignInfoView {
    void onUnitSuccess(UnitListResponse response);
    void onTokenInvalidate();
    void onFailed();
}
