/*
 * Checks the banner box with id AdMob on two screens. With the default network, the month screen
 * shows the box holding exactly one AdView. With no active network, the week-setting screen hides
 * the box and leaves it empty.
 */
package jp.melvono.hiron.StampCalendar.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.melvono.hiron.StampCalendar.MonthCalendarActivity;
import jp.melvono.hiron.StampCalendar.R;
import jp.melvono.hiron.StampCalendar.WeekSettingActivity;

/** Runs behind MyPref.loadAccount as it stands: no ad-removal account on this device. */
@RunWith(RobolectricTestRunner.class)
public class MyAdMobTest {

	@Test
	public void screensShowTheBannerInTheirAdBoxWhenOnline() {
		MonthCalendarActivity month = Robolectric.setupActivity(MonthCalendarActivity.class);
		LinearLayout box = (LinearLayout) month.findViewById(R.id.AdMob);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals(1, box.getChildCount());
		assertEquals(AdView.class, box.getChildAt(0).getClass());
	}

	@Test
	public void offlineTheAdBoxIsHidden() {
		Context con = RuntimeEnvironment.getApplication();
		// A null active network is how Robolectric models having no connection. It is set before
		// setupActivity because the box is checked right after the screen is created.
		shadowOf((ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WeekSettingActivity setting = Robolectric.setupActivity(WeekSettingActivity.class);
		LinearLayout box = (LinearLayout) setting.findViewById(R.id.AdMob);
		assertEquals(View.GONE, box.getVisibility());
		// The box must also have no child, so offline the screen does not add a banner view at
		// all; hiding the box alone would not pass.
		assertEquals(0, box.getChildCount());
	}
}
