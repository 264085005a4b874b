/*
 * Both methods prefer app-specific external storage and fall back to internal storage when
 * getExternalFilesDir or getExternalCacheDir returns null, as they do when external storage is
 * unavailable.
 */
package com.la.garage.util;

import android.content.Context;

import java.io.File;

/**
 * App directories, created when missing. External storage is used when present, so other apps
 * (the share targets) can read the images.
 */
public class StorageUtil {

	/**
	 * Directory for compressed upload images and the share logo.
	 */
	public static String getImageDirPath(Context context) {
		File dir = context.getExternalFilesDir("images");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "images");
		}
		// mkdirs returns false when the directory already exists; that result is ignored, so the
		// path is returned either way.
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * Disc cache directory of the image loader.
	 */
	public static File getProjectCacheDirPath(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir = new File(dir, "images");
		dir.mkdirs();
		return dir;
	}
}
