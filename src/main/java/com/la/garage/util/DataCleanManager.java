/*
 * Two helpers that delete only plain files directly inside one directory, never subdirectories or
 * their contents. clearCacheImage filters by a name prefix in StorageUtil's image directory, so
 * other files there stay.
 */
package com.la.garage.util;

import android.content.Context;

import java.io.File;

/**
 * Deletes cached files.
 */
public class DataCleanManager {

	/**
	 * Deletes the compressed upload images (nortavik_cache_*) made by BitmapCompassTask.
	 */
	public static void clearCacheImage(Context context) {
		File[] files = new File(StorageUtil.getImageDirPath(context)).listFiles();
		// listFiles returns null when the path is not a readable directory, leaving nothing to
		// delete.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.getName().startsWith("nortavik_cache_")) {
				// The result of delete is not checked, so a file that cannot be removed stays
				// without notice.
				file.delete();
			}
		}
	}

	/**
	 * Deletes the files directly inside directory; a null or missing directory is ignored.
	 */
	public static void deleteFilesByDirectory(File directory) {
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
