package com.netease.yokaikoya;

import java.io.File;

/**
 * File helpers of the engine's start.
 */
public class Launcher {
	/**
	 * Deletes the folder with everything in it; false when something stayed.
	 */
	public static boolean removeDirectory(String path) {
		File dir = new File(path);
		// listFiles gives null when the path is not a folder or cannot be read; then only the
		// delete below is tried.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					removeDirectory(file.getPath());
				} else {
					file.delete();
				}
			}
		}
		// A path that no longer exists counts as removed, both here and in removeFile.
		return dir.delete() || !dir.exists();
	}

	public static boolean removeFile(String path) {
		File file = new File(path);
		return file.delete() || !file.exists();
	}
}
