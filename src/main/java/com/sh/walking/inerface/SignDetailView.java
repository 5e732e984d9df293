/*
 * Delivers a sign detail or a sign result through separate success callbacks, which share one
 * failure and one token-invalid notice.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.SignDetailResponse;
import com.sh.walking.response.SignResponse;

public interface SignDetailView {
    void onSuccess(SignDetailResponse response);
    void onSignSuccess(SignResponse response);
    void onFailed();
    void onTokenInvalidate();
}
