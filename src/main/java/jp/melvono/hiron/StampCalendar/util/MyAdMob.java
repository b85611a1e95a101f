/*
 * Fills a LinearLayout with a banner ad, or hides it when MyPref.loadAccount is above zero or
 * there is no network. show() and show_imobile() pick the SDK from the value AdMobStatus saved
 * earlier: 2 chooses the i-mobile SDK, and anything else an AdMob AdView. They then start a new
 * AdMobStatus fetch so later calls see the server's latest value. The AdView and the last status
 * read are kept in fields that destroy() uses, so destroy() must run on the same instance that
 * showed the ad.
 */
package jp.melvono.hiron.StampCalendar.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

public class MyAdMob  {
	AdView adView = null;
	int ad = -1;

	private static Boolean isConnect(Context con) {
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected() ? true : false;
	}
	public void init(Context con) {
		try {
			// The completion listener does nothing and any exception is swallowed, so callers get
			// no signal of whether initialization worked.
			MobileAds.initialize(con, new OnInitializationCompleteListener() {
     			@Override
    			public void onInitializationComplete(InitializationStatus initializationStatus) {
    			}
			});
		} catch(Exception e) {
		}

	}
	public AdView show(Activity activity, LinearLayout lL) {
		// Cleared first so that a hidden layout or an i-mobile ad returns null, and destroy()
		// doesn't act on an earlier AdView.
		adView = null;
		// アカウント登録していたら広告を出さない
		if( MyPref.loadAccount(activity.getApplicationContext())>0 ) {
			lL.setVisibility(View.GONE);
			return null;
		}
		if (isConnect(activity) ) {
			lL.setVisibility(View.VISIBLE);
			// Uses the value saved by an earlier fetch; the fetch started below runs on its own
			// thread and only affects later calls.
			ad = AdMobStatus.loadAdMobStatus(activity);
			if (ad == 2) {
				imobile(activity, lL);
			} else {
				adView = admob(activity, lL);
			}
			//必ず登録することでサーバ側から情報取得して次回起動時にこのサーバ側の状態に合わせてADの種類を選択
			new AdMobStatus().set(activity);
		} else {
			lL.setVisibility(View.GONE);
			adView = null;
		}
		return adView;
	}
	
	/**
	 * Same checks as show(), but always uses AdMob, never starts a status fetch and leaves the ad
	 * field unchanged.
	 */
	public AdView show_admob(Activity activity, LinearLayout lL) {
		adView = null;
		// アカウント登録していたら広告を出さない
		if( MyPref.loadAccount(activity.getApplicationContext())>0 ) {
			lL.setVisibility(View.GONE);
			return null;
		}
		if (isConnect(activity) ) {
			lL.setVisibility(View.VISIBLE);
			adView = admob(activity, lL);
		} else {
			lL.setVisibility(View.GONE);
			adView = null;
		}
		return adView;
	}
/**
 * Same body as show().
 */
public AdView show_imobile(Activity activity, LinearLayout lL) {
	adView = null;
	// アカウント登録していたら広告を出さない
	if( MyPref.loadAccount(activity.getApplicationContext())>0 ) {
		lL.setVisibility(View.GONE);
		return null;
	}
	if (isConnect(activity) ) {
		lL.setVisibility(View.VISIBLE);
		ad = AdMobStatus.loadAdMobStatus(activity);
		if (ad == 2) {
			imobile(activity, lL);
		} else {
			adView = admob(activity, lL);
		}
		//必ず登録することでサーバ側から情報取得して次回起動時にこのサーバ側の状態に合わせてADの種類を選択
		new AdMobStatus().set(activity);
	} else {
		lL.setVisibility(View.GONE);
		adView = null;
	}
	return adView;
}
	
	// i-Mobile for Android (for SmartPhone)
	public void imobile(Activity activity, LinearLayout lL) {
			try {
				Class.forName("android.os.AsyncTask");
			} catch (ClassNotFoundException e) {
			}
			ImobileSdkAd.registerSpotInline(activity, "YOUR_PUBLISHER_ID", "YOUR_MEDIA_ID", "YOUR_SPOT_ID");
			ImobileSdkAd.start("YOUR_SPOT_ID");
			ImobileSdkAd.showAd(activity, "YOUR_SPOT_ID", lL);
		}
		
	
		public AdView admob(Activity activity, LinearLayout lL) {
			try {
				Class.forName("android.os.AsyncTask");
			} catch (ClassNotFoundException e) {
			}

			// The field must be set before loadBanner(), which reads it to size and load the ad.
			adView = new AdView(activity);

			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			lL.addView(adView);
			loadBanner(activity);
			return adView;
		}
		
		private void loadBanner(Activity activity) {
			AdRequest adRequest = new AdRequest.Builder().build();

			AdSize adSize = getAdSize(activity);
			// Set the ad size.
			adView.setAdSize(adSize);

			// Load the adaptive banner ad.
			adView.loadAd(adRequest);
		}

		private AdSize getAdSize(Activity activity) {
			// Determine the screen width to use for the ad width.

			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			// Get adaptive ad size and return for setting on the ad view.
			float density = outMetrics.density;

			// Width in dp: e.g. 1080 pixels at density 2.75 gives 392 after truncation, which
			// sizes the anchored adaptive banner for the current orientation.
			int adWidth = (int) (outMetrics.widthPixels / density);
			return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
		}

	public void destroy() {
		// An AdView takes precedence. The i-mobile cleanup runs only when no AdView exists and the
		// last status read was 2, and its exceptions are ignored.
		if (adView != null) {
			adView.destroy();
		} else if (ad == 2) {
			try {
				ImobileSdkAd.activityDestory();
			} catch (Exception e) {

			}
		}
	}
}
