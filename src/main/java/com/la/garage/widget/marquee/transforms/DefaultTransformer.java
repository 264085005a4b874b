/*
 * Transformer that changes nothing, leaving the pager's own slide.
 */
package com.la.garage.widget.marquee.transforms;

import android.view.View;

/**
 * Plain slide between pages.
 */
public class DefaultTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View page, float position) {
	}
}
