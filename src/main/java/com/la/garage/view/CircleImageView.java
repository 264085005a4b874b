/*
 * Draws the image through a circular clip: each onDraw rebuilds one reused Path as the largest
 * circle centred in the view, clips the canvas to it, lets ImageView draw, then restores the
 * canvas.
 */
package com.la.garage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to a circle.
 * It clips the canvas, so any drawable (Glide transitions, UIL bitmaps) is shaped.
 */
public class CircleImageView extends ImageView {
	private Path mPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		mPath.reset();
		// The radius is half the shorter side, so a 200x120 view gets a circle of radius 60
		// centred at (100, 60) and its wider sides are cut off.
		mPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// The saved count lets restoreToCount drop the clip once the image is drawn, so anything
		// drawn afterwards on this canvas is unclipped.
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
