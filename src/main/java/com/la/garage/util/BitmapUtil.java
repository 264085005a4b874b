/*
 * Two decoding helpers built on BitmapFactory. One decodes a drawable resource at full size; the
 * other first reads only the bounds to pick a power-of-two inSampleSize.
 */
package com.la.garage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding.
 */
public class BitmapUtil {

	public static Bitmap getBitmapByResId(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * Decodes the file at path, sampled down by powers of two while it stays at least w x h.
	 */
	public static Bitmap readBitmapAutoSize(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// If w or h is zero or less, the file decodes at full size.
		if (w > 0 && h > 0) {
			// Example: a 4000x3000 file with w=1000 and h=750 steps to 2000x1500, then 1000x750,
			// both still big enough; 500x375 is not, so sample ends at 4.
			while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
