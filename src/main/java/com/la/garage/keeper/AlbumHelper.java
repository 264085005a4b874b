package com.la.garage.keeper;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Keeps the application Context and its ContentResolver for media-store queries of the photo
 * albums.
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private Context context;
	private ContentResolver cr;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		if (this.context == null) {
			this.context = context;
			cr = context.getContentResolver();
		}
	}
}
