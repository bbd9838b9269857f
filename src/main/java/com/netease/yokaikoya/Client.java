package com.netease.yokaikoya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.netease.neox.NativeInterface;
import com.netease.ntunisdk.LbsPermissionUtil;

import java.io.File;

/**
 * The launcher activity: it hosts the engine and owns what the engine's Java helpers hand to it.
 */
public class Client extends Activity implements ScreenRecordInterface {
	private static final String TAG = "Client";
	private static final int REQUEST_CODE_SCREEN_CAPTURE = 3333;

	private NeoXWebView m_webView;
	private LocationListener m_locationListener;
	private MediaRecorder m_recorder;
	private MediaProjection m_projection;
	private VirtualDisplay m_virtualDisplay;
	private int[] m_recordParams;
	private String m_recordFile;
	private boolean m_recording;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The game's root folder, which the web views read to place picked and captured images.
		// The game's root folder (its downloads): app-specific external storage where there is one.
		File external = getExternalFilesDir(null);
		String root = (external != null ? external : getFilesDir()).getAbsolutePath();
		getSharedPreferences("neox_config", Context.MODE_PRIVATE).edit().putString("NeoXRoot", root).apply();
		CameraUtils.getInstance().init(this);
		// A downloaded engine patch is put in place before the engine starts.
		HookClassLoaderHelper patch = new HookClassLoaderHelper();
		patch.installDownloadedSo(this, root);
		NativeInterface.loadEngine(HookClassLoaderHelper.m_need_use_new_so
			? new File(patch.getNeoxPatchLibPath(), "libclient.so").getPath()
			: new File(getApplicationInfo().nativeLibraryDir, "libclient.so").getPath());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LbsPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The engine's call to show a web page in the one web view dialog, made on first use.
	 */
	public void openWebView(String url, int showLoading, int biasHeight) {
		if (m_webView == null) {
			m_webView = new NeoXWebView(this, getResources().getDisplayMetrics().heightPixels);
		}
		m_webView.loadUrl(url);
		m_webView.show(showLoading, biasHeight);
	}

	/**
	 * Closes the web view; it is let go unless it asked to stay for a later page.
	 */
	public void removeWebView() {
		if (m_webView == null) {
			return;
		}
		m_webView.hide();
		if (!m_webView.isDelayRemove()) {
			m_webView = null;
		}
	}

	/**
	 * The engine tells when the soft keyboard shows (with its height) and hides.
	 */
	public void onVirtualKeyboardShown(int height) {
		if (m_webView != null) {
			m_webView.onVirtualKeyboardShown(height);
		}
	}

	public void onVirtualKeyboardHidden() {
		if (m_webView != null) {
			m_webView.onVirtualKeyboardHidden();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (m_webView != null) {
			m_webView.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (m_webView != null) {
			m_webView.onActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == REQUEST_CODE_SCREEN_CAPTURE) {
			onScreenCaptureResult(resultCode, data);
		}
		G37VideoWallPaperManager.onActivityResult(this, requestCode);
	}

	/**
	 * Hands each location fix to the engine as "latitude,longitude".
	 */
	public void startUpdatingLocation() {
		if (m_locationListener != null) {
			return;
		}
		m_locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				NativeInterface.NativeOnAnyCallBack("on_location_changed", location.getLatitude() + "," + location.getLongitude());
			}
		};
		try {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, m_locationListener, getMainLooper());
		} catch (SecurityException e) {
			Log.e(TAG, "startUpdatingLocation: " + e);
			m_locationListener = null;
		}
	}

	/**
	 * Asks the user for screen-capture consent; recording starts when it is given. Returns 0 when
	 * the request is made, -1 when a recording is already running or asked for.
	 */
	@Override
	public int startScreenRecording(int width, int height, int frameRate, int audSource, int bitRate, int file_fd, String vfname) {
		if (m_recording || m_recordParams != null) {
			return -1;
		}
		m_recordParams = new int[] {width, height, frameRate, audSource, bitRate, file_fd};
		m_recordFile = vfname;
		MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
		return 0;
	}

	@Override
	public int isScreenRecording() {
		return m_recording ? 1 : 0;
	}

	@Override
	public void stopScreenRecording() {
		if (m_recording) {
			try {
				m_recorder.stop();
			} catch (RuntimeException e) {
				Log.e(TAG, "stopScreenRecording: " + e);
			}
		}
		releaseRecorder();
	}

	private void onScreenCaptureResult(int resultCode, Intent data) {
		int[] p = m_recordParams;
		if (p == null) {
			return;
		}
		if (resultCode != RESULT_OK) {
			Log.i(TAG, "screen capture refused");
			m_recordParams = null;
			return;
		}
		try {
			m_recorder = new MediaRecorder();
			m_recorder.setAudioSource(p[3]);
			m_recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
			m_recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			if (p[5] >= 0) {
				m_recorder.setOutputFile(ParcelFileDescriptor.adoptFd(p[5]).getFileDescriptor());
			} else {
				m_recorder.setOutputFile(m_recordFile);
			}
			m_recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			m_recorder.setVideoSize(p[0], p[1]);
			m_recorder.setVideoFrameRate(p[2]);
			m_recorder.setVideoEncodingBitRate(p[4]);
			m_recorder.prepare();
			MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			m_projection = manager.getMediaProjection(resultCode, data);
			if (m_projection != null) {
				m_virtualDisplay = m_projection.createVirtualDisplay("neox_record", p[0], p[1],
					getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
					m_recorder.getSurface(), null, null);
			}
			m_recorder.start();
			m_recording = true;
		} catch (Exception e) {
			Log.e(TAG, "screen recording failed: " + e);
			releaseRecorder();
		}
	}

	private void releaseRecorder() {
		if (m_virtualDisplay != null) {
			m_virtualDisplay.release();
			m_virtualDisplay = null;
		}
		if (m_projection != null) {
			m_projection.stop();
			m_projection = null;
		}
		if (m_recorder != null) {
			m_recorder.release();
			m_recorder = null;
		}
		m_recording = false;
		m_recordParams = null;
	}
}
