/*
 * Receives a search list with a load flag, or an argument-less failure.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.SearchListResponse;

public interface SearchView {
    void onSuccess(boolean isLoad, SearchListResponse response);
    void onFailed();
}
