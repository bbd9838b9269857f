package com.netease.yokaikoya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.Log;

import com.netease.neox.NativeInterface;
import com.netease.ntunisdk.LbsPermissionUtil;

import java.io.File;

/**
 * The launcher activity: it hosts the engine and owns what the engine's Java helpers hand to it.
 */
public class Client extends Activity implements ScreenRecordInterface {
	private static final String TAG = "Client";
	/**
	 * onActivityResult also hands every result to the web view and the wallpaper manager; this
	 * value picks out the screen-capture consent answer.
	 */
	private static final int REQUEST_CODE_SCREEN_CAPTURE = 3333;

	private NeoXWebView m_webView;
	private LocationListener m_locationListener;
	private int[] m_recordParams;
	private String m_recordFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The game's root folder (its downloads): app-specific external storage where there is one.
		File external = getExternalFilesDir(null);
		String root = (external != null ? external : getFilesDir()).getAbsolutePath();
		// Stored under "NeoXRoot" in "neox_config". apply writes it in the background.
		getSharedPreferences("neox_config", Context.MODE_PRIVATE).edit().putString("NeoXRoot", root).apply();
		CameraUtils.getInstance().init(this);
		// A downloaded engine patch is put in place before the engine starts.
		HookClassLoaderHelper patch = new HookClassLoaderHelper();
		// The static m_need_use_new_so is read right after installDownloadedSo, so the choice of
		// library below sees what the install left.
		patch.installDownloadedSo(this, root);
		// If the flag is set, the engine loads libclient.so from the patch folder; otherwise it
		// loads the packaged one from nativeLibraryDir.
		NativeInterface.loadEngine(HookClassLoaderHelper.m_need_use_new_so
			? new File(patch.getNeoxPatchLibPath(), "libclient.so").getPath()
			: new File(getApplicationInfo().nativeLibraryDir, "libclient.so").getPath());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Every permission result goes to both helpers, whichever of them made the request.
		PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LbsPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The engine's call to show a web page in the one web view dialog, made on first use.
	 */
	public void openWebView(String url, int showLoading, int biasHeight) {
		if (m_webView == null) {
			// Sized from the screen height at first use. Later rotations reach it through
			// onConfigurationChanged.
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
		// A web view set to delay removal is hidden but kept, so the next openWebView reuses it
		// instead of making a new one.
		if (!m_webView.isDelayRemove()) {
			m_webView = null;
		}
	}

	/**
	 * The engine runs JavaScript in the open page, and asks the web view to stay for a later page.
	 */
	public void executeWebViewJS(String js, int addQuot) {
		if (m_webView != null) {
			m_webView.executeJS(js, addQuot);
		}
	}

	public void setWebViewDelayRemove(boolean delayRemove) {
		if (m_webView != null) {
			m_webView.setDelayRemove(delayRemove);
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
		// The web view gets every result, whatever its request code.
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
		// Only one listener is ever registered, so a second call while updates run does nothing.
		if (m_locationListener != null) {
			return;
		}
		m_locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Joined with Double's text form, e.g. 31.2304 and 121.4737 give
				// "31.2304,121.4737".
				NativeInterface.NativeOnAnyCallBack("on_location_changed", location.getLatitude() + "," + location.getLongitude());
			}
		};
		try {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// GPS only, with a minimum time of 1000 ms and a minimum distance of 0 m; fixes are
			// delivered on the main looper.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, m_locationListener, getMainLooper());
		} catch (SecurityException e) {
			Log.e(TAG, "startUpdatingLocation: " + e);
			// Cleared so that a later call, for example after the permission is granted, tries
			// again.
			m_locationListener = null;
		}
	}

	/**
	 * Asks the user for screen-capture consent; ScreenRecordService records when it is given.
	 * Returns 0 when the request is made, -1 when a recording is already running or asked for.
	 */
	@Override
	public int startScreenRecording(int width, int height, int frameRate, int audSource, int bitRate, int file_fd, String vfname) {
		// m_recordParams stays set from here until the consent answer arrives, so a second request
		// while the consent dialog is up is refused too.
		if (ScreenRecordService.isRecording() || m_recordParams != null) {
			return -1;
		}
		// ScreenRecordService reads these by index: 0 width, 1 height, 2 frame rate, 3 audio
		// source, 4 bit rate, 5 file descriptor.
		m_recordParams = new int[] {width, height, frameRate, audSource, bitRate, file_fd};
		m_recordFile = vfname;
		MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
		return 0;
	}

	@Override
	public int isScreenRecording() {
		return ScreenRecordService.isRecording() ? 1 : 0;
	}

	@Override
	public void stopScreenRecording() {
		// The recording ends in the service's onDestroy. If no service is running, this does
		// nothing.
		stopService(new Intent(this, ScreenRecordService.class));
	}

	private void onScreenCaptureResult(int resultCode, Intent data) {
		// Taken and cleared first, so a refusal also makes way for a new request.
		int[] params = m_recordParams;
		m_recordParams = null;
		if (params == null || resultCode != RESULT_OK) {
			Log.i(TAG, "screen capture refused");
			return;
		}
		// The service calls startForeground first thing in onStartCommand, as
		// startForegroundService requires. "file" is used only when the descriptor in params is
		// negative.
		startForegroundService(new Intent(this, ScreenRecordService.class)
			.putExtra("result_code", resultCode).putExtra("consent", data)
			.putExtra("params", params).putExtra("file", m_recordFile));
	}
}
