package com.la.garage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.la.garage.R;

/**
 * ImageView clipped to a circle, or to a rectangle with the chosen corners rounded
 * (attributes roundAsCircle, roundedCornerRadius, roundTopLeft/TopRight/BottomLeft/BottomRight).
 * It clips the canvas, so any drawable (Glide transitions, UIL bitmaps) is shaped.
 */
public class CircleImageView extends ImageView {
	private boolean roundAsCircle = true;
	private float roundedCornerRadius;
	private boolean roundTopLeft = true, roundTopRight = true, roundBottomLeft = true,
			roundBottomRight = true;
	private Path mPath = new Path();
	private RectF mRect = new RectF();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		roundAsCircle = a.getBoolean(R.styleable.CircleImageView_roundAsCircle, true);
		roundedCornerRadius = a.getDimension(R.styleable.CircleImageView_roundedCornerRadius, 0);
		roundTopLeft = a.getBoolean(R.styleable.CircleImageView_roundTopLeft, true);
		roundTopRight = a.getBoolean(R.styleable.CircleImageView_roundTopRight, true);
		roundBottomLeft = a.getBoolean(R.styleable.CircleImageView_roundBottomLeft, true);
		roundBottomRight = a.getBoolean(R.styleable.CircleImageView_roundBottomRight, true);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		mPath.reset();
		if (roundAsCircle) {
			mPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		} else {
			float r = roundedCornerRadius;
			float tl = roundTopLeft ? r : 0, tr = roundTopRight ? r : 0;
			float bl = roundBottomLeft ? r : 0, br = roundBottomRight ? r : 0;
			mRect.set(0, 0, w, h);
			mPath.addRoundRect(mRect, new float[] { tl, tl, tr, tr, br, br, bl, bl }, Path.Direction.CW);
		}
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
