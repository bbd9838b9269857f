/*
 * onStartCommand enters the foreground, builds a MediaRecorder from the params array, gets the
 * projection from the consent intent and its result code, and mirrors the screen through a virtual
 * display into the recorder's surface. The static flag that Client reads is set only after
 * recording starts. onDestroy stops the recorder only when that flag is set, then releases the
 * display, the projection and the recorder.
 */
package com.netease.yokaikoya;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

/**
 * Records the screen for Client: Android lets screen capture run only in a foreground service of
 * the media-projection kind. It starts with the player's consent and the recording's size, frame
 * rate, audio source, bit rate and file, and stops when it is stopped.
 */
public class ScreenRecordService extends Service {
	private static final String TAG = "ScreenRecordService";
	/**
	 * It is static so Client can ask without binding, and volatile so a write on one thread is
	 * seen on others.
	 */
	private static volatile boolean s_recording;
	private MediaRecorder m_recorder;
	private MediaProjection m_projection;
	private VirtualDisplay m_virtualDisplay;

	static boolean isRecording() {
		return s_recording;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationManager notifications = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.createNotificationChannel(new NotificationChannel("screen_record", "Screen recording", NotificationManager.IMPORTANCE_LOW));
		Notification notification = new Notification.Builder(this, "screen_record")
			.setSmallIcon(R.drawable.ic_alarm_on_black_24dp).setContentTitle("Recording the screen").build();
		// From API 29 the foreground type argument is given.
		if (Build.VERSION.SDK_INT >= 29) {
			startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
		} else {
			startForeground(1, notification);
		}
		// The order is Client's packing: 0 width, 1 height, 2 frame rate, 3 audio source, 4 bit
		// rate, 5 file descriptor.
		int[] p = intent.getIntArrayExtra("params");
		try {
			m_recorder = new MediaRecorder();
			// MediaRecorder needs sources before the output format, encoders after it, and prepare
			// last.
			m_recorder.setAudioSource(p[3]);
			m_recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
			m_recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// A non-negative descriptor is adopted and written to; otherwise the "file" path is
			// used.
			if (p[5] >= 0) {
				m_recorder.setOutputFile(ParcelFileDescriptor.adoptFd(p[5]).getFileDescriptor());
			} else {
				m_recorder.setOutputFile(intent.getStringExtra("file"));
			}
			m_recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			m_recorder.setVideoSize(p[0], p[1]);
			m_recorder.setVideoFrameRate(p[2]);
			m_recorder.setVideoEncodingBitRate(p[4]);
			m_recorder.prepare();
			MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			m_projection = manager.getMediaProjection(intent.getIntExtra("result_code", 0), (Intent) intent.getParcelableExtra("consent"));
			if (m_projection != null) {
				// The system or the player can end the capture; the recording ends with it.
				m_projection.registerCallback(new MediaProjection.Callback() {
					@Override
					public void onStop() {
						stopSelf();
					}
				}, new Handler(Looper.getMainLooper()));
				m_virtualDisplay = m_projection.createVirtualDisplay("neox_record", p[0], p[1],
					getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
					m_recorder.getSurface(), null, null);
			}
			m_recorder.start();
			// Set only after start returns, so onDestroy never calls stop on a recorder that did
			// not start.
			s_recording = true;
		} catch (Exception e) {
			Log.e(TAG, "screen recording failed: " + e);
			// On failure the service stops, and onDestroy releases whatever was created.
			stopSelf();
		}
		// The system does not recreate the service after a kill.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (s_recording) {
			try {
				// MediaRecorder.stop throws when no valid data was recorded; this is logged so the
				// releases below still run.
				m_recorder.stop();
			} catch (RuntimeException e) {
				Log.e(TAG, "stop: " + e);
			}
		}
		s_recording = false;
		if (m_virtualDisplay != null) {
			m_virtualDisplay.release();
		}
		if (m_projection != null) {
			m_projection.stop();
		}
		if (m_recorder != null) {
			m_recorder.release();
		}
		super.onDestroy();
	}
}
