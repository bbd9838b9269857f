package com.netease.yokaikoya;

/**
 * Screen recording that the game starts through G37Misc; the launcher activity records.
 */
public interface ScreenRecordInterface {
	/**
	 * In Client this returns 0 when consent is asked for and -1 when a recording is running or
	 * already requested. isScreenRecording gives 1 or 0.
	 */
	int startScreenRecording(int width, int height, int frameRate, int audSource, int bitRate, int file_fd, String vfname);

	int isScreenRecording();

	void stopScreenRecording();
}
