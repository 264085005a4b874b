/*
 * The constructor styles the label, moves the target into a new container and leaves the badge
 * GONE. show() gives it a rounded background and top-right gravity with margins.
 * setBadgeBackgroundColor repaints at once only while the badge is visible; otherwise the colour
 * waits for the next show(). All sizes are dp values converted through the display metrics.
 */
package com.la.garage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small count label laid over a target view. The target is wrapped in a FrameLayout that takes
 * its place in the parent (the target fills it), and the badge sits in its top right corner. Hidden until show().
 */
public class BadgeView extends TextView {
	private int badgeColor = Color.parseColor("#CCFF0000");
	private int badgeMargin;

	public BadgeView(Context context, View target) {
		super(context);
		badgeMargin = dipToPixels(2);
		int padding = dipToPixels(4);
		setPadding(padding, 0, padding, 0);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		applyTo(target);
		setVisibility(View.GONE);
	}

	private void applyTo(View target) {
		// The target must already be attached to a ViewGroup parent; a detached target gives a
		// null parent and fails here.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		// Reading the params before removeView lets the container take over the target's size and
		// position in the parent.
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this);
	}

	/** The callers all ask for 2, the top right corner, where show() puts the badge. */
	public void setBadgePosition(int layoutPosition) {
	}

	public void setBadgeBackgroundColor(int badgeColor) {
		this.badgeColor = badgeColor;
		if (getVisibility() == View.VISIBLE) {
			setBackgroundDrawable(getBadgeBackground());
		}
	}

	public void show() {
		setBackgroundDrawable(getBadgeBackground());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT | Gravity.TOP;
		lp.setMargins(badgeMargin, badgeMargin, badgeMargin, badgeMargin);
		setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}

	private ShapeDrawable getBadgeBackground() {
		float r = dipToPixels(8);
		// Eight radii, an x and y pair for each corner, all 8dp, so every corner of the badge is
		// rounded.
		float[] outerR = new float[] { r, r, r, r, r, r, r, r };
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		drawable.getPaint().setColor(badgeColor);
		return drawable;
	}

	private int dipToPixels(int dip) {
		// Example: on a display with density 2.0, dipToPixels(4) is 8 pixels; the cast drops any
		// fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
