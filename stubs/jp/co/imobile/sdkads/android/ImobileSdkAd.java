// Stand-in for the i-mobile ad SDK (not rebuilt): it shows a plain box where the ad would be.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImobileSdkAd {
	public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
	}

	public static void start(String spotId) {
	}

	public static void showAd(Activity activity, String spotId, LinearLayout layout) {
		TextView view = new TextView(activity);
		view.setText("広告 (i-mobile)");
		layout.addView(view);
	}

	public static void activityDestory() {
	}
}
