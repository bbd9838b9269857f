/*
 * Each engine makes its player when its surface appears, reading the saved path at that moment. It
 * pauses when hidden, resumes when visible, and frees the player when the surface goes.
 */
package com.netease.yokaikoya;

import android.content.Context;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * The live video wallpaper: plays, looped and muted, the video whose path
 * G37VideoWallPaperManager saved in preferences "g37_live_wall" / "path".
 */
public class G37LiveWallPaperService extends WallpaperService {
	@Override
	public Engine onCreateEngine() {
		return new VideoEngine();
	}

	class VideoEngine extends Engine {
		private MediaPlayer m_player;

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			String path = getSharedPreferences("g37_live_wall", Context.MODE_PRIVATE).getString("path", null);
			// With no saved path, m_player stays null and visibility changes do nothing.
			if (path == null) {
				return;
			}
			try {
				m_player = new MediaPlayer();
				m_player.setSurface(holder.getSurface());
				m_player.setDataSource(path);
				m_player.setLooping(true);
				m_player.setVolume(0, 0);
				m_player.prepare();
				m_player.start();
			} catch (Exception e) {
				Log.e("NgWallPaper", "cannot play " + path + ": " + e);
				// A player that failed partway is freed, so later visibility calls see null.
				release();
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (m_player == null) {
				return;
			}
			if (visible) {
				m_player.start();
			} else {
				m_player.pause();
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// The player is freed before super, so it stops drawing before the surface is torn
			// down.
			release();
			super.onSurfaceDestroyed(holder);
		}

		private void release() {
			if (m_player != null) {
				m_player.release();
				m_player = null;
			}
		}
	}
}
