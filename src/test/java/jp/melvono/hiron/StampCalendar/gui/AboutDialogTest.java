/*
 * Opens the month screen's About menu under Robolectric and checks the dialog's title and text,
 * then which screen each of its three buttons starts: the store page, a web usage page, or the
 * in-app board. Each call to press opens a new dialog and returns the next intent the activity
 * started, so every button is tested on a fresh dialog.
 */
package jp.melvono.hiron.StampCalendar.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.melvono.hiron.StampCalendar.BBSActivity;
import jp.melvono.hiron.StampCalendar.MonthCalendarActivity;
import jp.melvono.hiron.StampCalendar.R;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

	private Intent press(MonthCalendarActivity activity, int button) {
		assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("スタンプカレンダー Ver.2.5.0", shadowOf(dialog).getTitle());
		assertEquals("スタンプカレンダーをご利用ありがとうございます。", ((TextView) dialog.findViewById(R.id.text1)).getText());
		dialog.getButton(button).performClick();
		// The dialog's click is handled through the main looper's queue; idling the looper runs
		// it, so the started intent is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aboutShowsTheVersionAndItsButtonsOpenStoreUsageAndBoard() {
		MonthCalendarActivity activity = Robolectric.setupActivity(MonthCalendarActivity.class);
		// Drops intents started during setup, so the first press reads the store intent and not
		// one left from startup.
		shadowOf(activity).clearNextStartedActivities();

		Intent store = press(activity, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=jp.melvono.hiron.StampCalendar", store.getDataString());
		Intent usage = press(activity, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Intent.ACTION_VIEW, usage.getAction());
		assertEquals("http", usage.getData().getScheme());
		assertEquals(BBSActivity.class.getName(), press(activity, DialogInterface.BUTTON_NEGATIVE).getComponent().getClassName());

		// with no browser on the device the usage button says so
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		press(activity, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("ブラウザを起動できませんでした", ShadowToast.getTextOfLatestToast());
	}
}
