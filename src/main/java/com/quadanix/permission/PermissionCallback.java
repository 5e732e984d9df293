/*
 * Receives the permissions of a request, reported either as granted or as denied.
 */
package com.quadanix.permission;

import android.support.annotation.NonNull;

public interface PermissionCallback {

	void onPermissionsGranted(@NonNull String[] permissions);

	void onPermissionsDenied(@NonNull String[] permissions);

}
