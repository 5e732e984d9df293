package com.quadanix.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Android Marshmallow permission system adapter helper.<br>
 * What you need to implement is the PermissionCallback interface.<br>
 */
public class PermissionRequester {

	/**
	 * Callbacks wait here under their key until removeCallback takes them; nothing else in this
	 * class removes entries.
	 */
	private static HashMap<String, PermissionCallback> callbacks = new HashMap<>();

	/**
	 * Request permission(s).
	 *
	 * @param context  Any context object that available for your APP.
	 * @param callback Your callback object
	 * @param permissions Permission(s) you need to request. You can found it in
	 *                    <code>{@link android.Manifest.permission}</code>.
	 */
	public static void request(Context context, PermissionCallback callback, String... permissions) {
		request(context, callback, false, null, permissions);
	}

	public static void request(@NonNull Context context, @NonNull PermissionCallback callback, boolean showTip, @Nullable PermissionTip tip, @NonNull String... permissions) {

		// A grant is reported synchronously. Below M, missing permissions cannot be asked for at
		// runtime, so they are reported denied at once. Otherwise the answer comes later through
		// PermissionActivity.
		if (hasPermissions(context, permissions)) {

			callback.onPermissionsGranted(permissions);

		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

			callback.onPermissionsDenied(permissions);

		} else {

			// The key is the current time in milliseconds. Two requests in the same millisecond
			// share a key, and the second callback replaces the first.
			String key = String.valueOf(System.currentTimeMillis());
			callbacks.put(key, callback);

			Intent intent = new Intent(context, PermissionActivity.class);
			intent.putExtra("permission", permissions);
			intent.putExtra("key", key);
			intent.putExtra("showTip",showTip);
			// The tip travels as a Serializable extra, so PermissionTip must stay Serializable.
			intent.putExtra("tip",tip);
			// Required because context need not be an Activity, and a non-Activity context needs
			// NEW_TASK to start one.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		}

	}

	/**
	 * Determines whether the APP context has been granted some permissions.
	 *
	 * @param context     The target application context.
	 * @param permissions Permissions that you'd like to check the permission status.
	 * @return True if <b>all</b> of this permissions granted. False in all other cases.
	 * For anyone in this permissions group denied, this method return false.
	 */
	public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissions) {
		// An empty list counts as not granted.
		if (permissions.length == 0) return false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				if (isPermissionRevoked(context, permission) ||
						ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
				// A grant alone is not enough for audio and camera. The hardware is opened and
				// tried on every check.
				if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
					if (!DeviceCapabilityChecker.canRecordAudio()) return false;
				} else if (permission.equals(Manifest.permission.CAMERA)) {
					if (!DeviceCapabilityChecker.canUseCamera(context)) return false;
				}
			}

		} else {
			// Permission already granted before 6.0
			for (String permission : permissions) {
				// isPermissionRevoked is always false on this branch, because it needs M.
				if (isPermissionRevoked(context, permission) ||
						PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
					return false;
				}
				if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
					if (!DeviceCapabilityChecker.canRecordAudio()) return false;
				} else if (permission.equals(Manifest.permission.CAMERA)) {
					if (!DeviceCapabilityChecker.canUseCamera(context)) return false;
				}
			}
		}
		return true;
	}

	/**
	 * Determines the current android system version.
	 *
	 * @return True if current system version number is M (6.0) or later.
	 */
	public static boolean isAtLeastMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * Determine whether a permission is revoked by the policy
	 * @param context - Current context
	 * @param permission - Permission to test
	 * @return true if current device android version is 6.0+ and permission is revoked by policy otherwise false
	 */
	@TargetApi(value = Build.VERSION_CODES.M)
	public static boolean isPermissionRevoked(Context context, String permission) {
		// The version check runs first, so the M-only API is never called on older systems.
		return isAtLeastMarshmallow() && context.getPackageManager().isPermissionRevokedByPolicy(permission, context.getPackageName());
	}

	/**
	 * Open setting page of this APP.
	 *
	 * @param context Target context of the APP.
	 */
	public static void openAppSettings(@NonNull Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The details screen is chosen by a "package:" URI with this app's package name.
		Uri uri = Uri.parse("package:" + context.getPackageName());
		intent.setData(uri);
		context.startActivity(intent);
	}

	/**
	 * Returns null for an unknown key or one already taken, so each callback can be taken only
	 * once.
	 */
	static PermissionCallback removeCallback(String key) {
		return callbacks.remove(key);
	}

	public static class PermissionTip implements Serializable{
		private static final long serialVersionUID = 1L;
		String title;
		String message;
		String confirmText;
		String cancelText;

		public PermissionTip(@Nullable String title, @Nullable String message, @Nullable String confirmText, @Nullable String cancelText) {
			this.title = title;
			this.message = message;
			this.confirmText = confirmText;
			this.cancelText = cancelText;
		}

	}

}
