/*
 * Probes whether the microphone and the first camera can really be used, beyond the permission
 * check, by opening the hardware briefly and reporting false when opening, starting or reading
 * fails; the audio settings are static fields shared by every call.
 */
package com.quadanix.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

class DeviceCapabilityChecker {

	private static int audioSource = MediaRecorder.AudioSource.MIC;
	private static int sampleRate = 44100;
	private static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private static int bufferSize = 0;

	public static boolean canRecordAudio() {
		AudioRecord audioRecord = null;
		try {
			bufferSize = 0;
			// The minimum size for 44100 Hz stereo 16-bit PCM sizes the probe buffer; a
			// constructor or start that throws lands in the catch and yields false.
			bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
			audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
			audioRecord.startRecording();
			// A stopped state after startRecording is accepted too; success needs a read of at
			// least one byte.
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING
					|| audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
				byte data[] = new byte[1024];
				int length = audioRecord.read(data, 0, data.length);
				if (length != AudioRecord.ERROR_INVALID_OPERATION && length > 0) {
					audioRecord.stop();
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Whatever the probe found, the microphone is given back.
			if (audioRecord != null) {
				audioRecord.release();
			}
		}
	}

	static boolean canUseCamera(@NonNull Context context) {
		boolean result = true;
		Camera mCamera = null;
		// On this one model only the runtime permission is checked and no camera is opened; below
		// M it counts as granted.
		if ("PAFM00".equalsIgnoreCase(Build.MODEL)) {
			result = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
					|| ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
		} else {
			try {
				mCamera = Camera.open(0);
				mCamera.setDisplayOrientation(90);
			} catch (Exception e) {
				result = false;
			}
			// Reached only when both open and orientation succeeded.
			if (result) {
				mCamera.release();
			}
		}
		return result;
	}

}
