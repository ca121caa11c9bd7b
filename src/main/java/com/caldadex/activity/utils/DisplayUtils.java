/*
 * Converts dp to pixels from a density that init reads once from the context's display metrics;
 * init also stores the screen size in Constants, and until it runs dp2px uses a density of 1.
 */
package com.caldadex.activity.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

	/**
	 * At 1 before init, so dp2px returns dp unchanged; for example, 10 gives 10.
	 */
	private static float density = 1;

	private DisplayUtils() {

	}

	/**
	 * Reads the display metrics once; fills Constants.displayWidth and displayHeight.
	 */
	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		Constants.displayWidth = dm.widthPixels;
		Constants.displayHeight = dm.heightPixels;
	}

	public static int dp2px(int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5 +
		// 0.5 = 5.0, which is 5 px, and at density 2.0, 10 dp gives 20.
		return (int) (dp * density + 0.5f);
	}
}
