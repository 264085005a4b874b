/*
 * Lazy singleton. getHelper is synchronized so that concurrent first calls still create a single
 * instance, and the private constructor blocks any other construction.
 */
package com.la.garage.keeper;

import android.content.Context;

/**
 * Photo album helper; MainActivity gets it and calls init at start.
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
	}
}
