/*
 * Gives a ViewPager a depth effect: pages moving left slide normally, while a page moving right
 * fades and shrinks in place.
 */
package com.ralnevio.everydayessays.api;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page leaving to the right fades and shrinks behind the page coming in from the right.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		// position is the page's offset from the centre in page widths: 0 is on screen, -1 one
		// page to the left, 1 one to the right.
		if (position <= -1 || position >= 1) {
			view.setAlpha(0);
		} else if (position <= 0) {
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else {
			view.setAlpha(1 - position);
			// Cancels the pager's own slide so the page stays in place while it shrinks.
			view.setTranslationX(view.getWidth() * -position);
			// E.g. at position 0.5 the scale is 0.75 + 0.25 × 0.5 = 0.875, falling to 0.75 as the
			// page leaves.
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}
}
