/*
 * Moves a SwipeRefreshLayout's progress spinner so it stops 24 dp below its top, converting dp to
 * pixels with the device's display metrics.
 */
package com.prisator.util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;

public class SwipeRefreshLayoutManager {

	public static void initSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout, Context context) {
		final float scale = 24;
		int topOffset;

		// On a screen with density 2.0, 24 dp becomes 48 px; the int cast drops any fraction.
		topOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale, context.getResources()
		        .getDisplayMetrics());

		swipeRefreshLayout.setProgressViewOffset(false, 0, topOffset);
	}
}
