// Stand-in for the Google Mobile Ads SDK (not rebuilt): a plain box that shows where the
// banner would be. No ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView extends TextView {
	private String adUnitId;

	public AdView(Context context) {
		super(context);
		setText("広告 (AD)");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.parseColor("#FFF9C4"));
		setTextColor(Color.DKGRAY);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.getHeight(),
				getResources().getDisplayMetrics());
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
	}

	public void loadAd(AdRequest request) {
		setContentDescription("ad " + adUnitId);
	}

	public void destroy() {
	}
}
