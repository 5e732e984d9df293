/*
 * Receives a notice list, imported from ui.model, or a failure, and both carry a restart flag.
 */
package com.sh.walking.inerface;

import com.sh.walking.ui.model.NoticeListResponse;

public interface NoticeView {
    void onSuccess(boolean restart, NoticeListResponse response);
    void onFailed(boolean restart);
}
