package com.netease.yokaikoya;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Log;
import android.util.Size;

import java.util.Arrays;
import java.util.List;

/**
 * Camera2 look-ups for G37Misc; the launcher activity gives it the context once.
 */
public class CameraUtils {
	/**
	 * Eager singleton. init must run before either look-up, or m_context is null; the look-ups
	 * then log the failure and return null.
	 */
	private static final CameraUtils sInstance = new CameraUtils();
	private Context m_context;

	public static CameraUtils getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		// The application context is kept, so the singleton does not hold on to the launcher
		// activity after it is destroyed.
		m_context = context.getApplicationContext();
	}

	/**
	 * Returns null when there is no back camera or the camera service cannot be asked.
	 */
	public String getBackCameraId() {
		try {
			CameraManager manager = (CameraManager) m_context.getSystemService(Context.CAMERA_SERVICE);
			for (String id : manager.getCameraIdList()) {
				Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
				// LENS_FACING can be absent, and the null check stops the unboxing from throwing.
				// The first back camera in list order is returned.
				if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
					return id;
				}
			}
		} catch (Exception e) {
			Log.e("neox", "getBackCameraId failed: " + e);
		}
		return null;
	}

	/**
	 * The camera's output sizes for the given consumer class, or null when unavailable.
	 */
	public List<Size> getCameraOutputSizes(String cameraId, Class<?> klass) {
		try {
			CameraManager manager = (CameraManager) m_context.getSystemService(Context.CAMERA_SERVICE);
			StreamConfigurationMap map = manager.getCameraCharacteristics(cameraId)
				.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			Size[] sizes = map == null ? null : map.getOutputSizes(klass);
			// Arrays.asList gives a fixed-size view over the array, so callers cannot add to or
			// remove from it.
			return sizes == null ? null : Arrays.asList(sizes);
		} catch (Exception e) {
			Log.e("neox", "getCameraOutputSizes failed: " + e);
			return null;
		}
	}
}
