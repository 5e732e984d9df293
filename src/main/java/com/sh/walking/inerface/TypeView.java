/*
 * Receives a type list with a load flag, or an argument-less failure.
 */
package com.sh.walking.inerface;

import com.sh.walking.response.TypeListResponse;

public interface TypeView {
    void onSuccess(boolean isLoad, TypeListResponse response);
    void onFailed();
}
