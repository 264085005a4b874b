package com.la.garage.widget.marquee.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the page transformers: resets the page, lets the subclass transform it, and hides pages
 * that are fully off screen.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

	/** position: -1 is one page to the left, 0 is centred, 1 is one page to the right. */
	protected abstract void onTransform(View page, float position);

	@Override
	public void transformPage(View page, float position) {
		onPreTransform(page, position);
		onTransform(page, position);
		onPostTransform(page, position);
	}

	/** With paging on, pages slide normally; with it off, each page is held in place. */
	protected boolean isPagingEnabled() {
		return false;
	}

	protected void onPreTransform(View page, float position) {
		page.setRotation(0);
		page.setRotationX(0);
		page.setRotationY(0);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setPivotX(0);
		page.setPivotY(0);
		page.setTranslationY(0);
		page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
		page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
	}

	protected void onPostTransform(View page, float position) {
	}
}
