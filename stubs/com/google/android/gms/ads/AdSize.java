// Stand-in for the Google Mobile Ads SDK (not rebuilt): a banner size; only its height in dp is used.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
	private final int height;

	private AdSize(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	/** An anchored banner across the given width, 50 dp high. */
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		return new AdSize(50);
	}
}
