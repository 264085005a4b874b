/*
 * Page transformer base that passes each transformPage call straight to the subclass's
 * onTransform, with the page and its offset unchanged.
 */
package com.la.garage.widget.marquee.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the page transformers: lets the subclass transform the page.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

	/** position: -1 is one page to the left, 0 is centred, 1 is one page to the right. */
	protected abstract void onTransform(View page, float position);

	@Override
	public void transformPage(View page, float position) {
		onTransform(page, position);
	}
}
