/*
 * Checks StampListActivity, the record list for one stamp type that a long press on the month
 * screen's icon bar opens. Records are seeded directly through MeasureDataSource, each starting at
 * 12:00. Rows are counted as PLAN-tagged children that hold a view with id 1. The time, number and
 * real totals panels are compared with hand-computed sums and averages. The list shows ten rows
 * per page, and with no type passed it opens the type shown last.
 */
package jp.melvono.hiron.StampCalendar;

import static jp.melvono.hiron.StampCalendar.CalendarData.started;
import static jp.melvono.hiron.StampCalendar.CalendarData.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.MeasureDataSource;

/** The record list of one stamp type (StampListActivity). */
@RunWith(RobolectricTestRunner.class)
public class StampListActivityTest {

	@Test
	public void longPressListsRecordsInPagesAndSwitchesType() {
		// Twelve type 4 records on 1 to 12 January fill one full page of ten and a second page of
		// two.
		for (int day = 1; day <= 12; day++) record(4, 20240100 + day, 0, 0, 0f); // 離乳食 keeps photos
		record(2, 20240101, 100, 0, 0f);
		record(2, 20240102, 90, 0, 0f);
		record(2, 20240103, 60, 0, 0f);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS);
		MonthCalendarActivity month = Robolectric.buildActivity(MonthCalendarActivity.class).setup().get();
		((LinearLayout) month.findViewById(R.id.icon_bar)).getChildAt(3).performLongClick();
		Intent started = shadowOf(month).getNextStartedActivityForResult().intent;
		StampListActivity list = Robolectric.buildActivity(StampListActivity.class, started).setup().get();

		assertEquals("離乳食の記録一覧", text(list, R.id.title));
		assertEquals(10, rows(list));
		// The previous button is hidden on the first page and the next button on the last.
		assertEquals(View.GONE, list.findViewById(R.id.prev_button).getVisibility());
		list.findViewById(R.id.next_button).performClick();
		assertEquals(2, rows(list));
		assertEquals(View.GONE, list.findViewById(R.id.next_button).getVisibility());
		list.findViewById(R.id.prev_button).performClick();
		assertEquals(10, rows(list));

		((LinearLayout) list.findViewById(R.id.icon_bar)).getChildAt(1).performClick();
		assertEquals("母乳の記録一覧", text(list, R.id.title));
		assertEquals(3, rows(list));
		assertEquals(View.VISIBLE, list.findViewById(R.id.timeresult).getVisibility());
		// Times of 100 + 90 + 60 give 250 minutes, shown as 4時間10分. The average of 250 / 3 = 83.3
		// is cut to 83 minutes, shown as 1時間23分.
		assertEquals("4時間10分", text(list, R.id.sum_time));
		assertEquals("1時間23分", text(list, R.id.ave_time));
		assertEquals("3件", text(list, R.id.count_time));

		// the newest record comes first; tapping it edits it
		((View) list.findViewById(R.id.list_view).getParent()).findViewWithTag("PLAN").performClick();
		Intent edit = started(list, StampActivity.class);
		assertEquals(2, edit.getIntExtra("type_id", -1));
		// In a fresh database, twelve type 4 records and then three type 2 records were created,
		// so the newest one, dated 20240103, is id 15.
		assertEquals(15, edit.getIntExtra("id", -1));

		// opened again with no type, the list shows the type seen last
		list = Robolectric.buildActivity(StampListActivity.class).setup().get();
		assertEquals("母乳の記録一覧", text(list, R.id.title));
	}

	@Test
	public void totalsAndAverages() {
		record(6, 20240101, 60, 0, 0f);
		record(3, 20240101, 0, 120, 0f);
		record(3, 20240101, 0, 150, 0f);
		record(3, 20240102, 0, 100, 0f);
		record(1, 20240101, 0, 0, 60.5f);
		record(1, 20240102, 0, 0, 61.25f);

		// an hour exactly is still counted in minutes
		StampListActivity list = open(6);
		// With a single 60-minute record, the sum and the average are both 60.
		assertEquals("60分", text(list, R.id.sum_time));
		assertEquals("60分", text(list, R.id.ave_time));
		assertEquals("1件", text(list, R.id.count_time));
		assertEquals(View.GONE, list.findViewById(R.id.numberresult).getVisibility());
		// 母乳 has no records: no average is left from 睡眠
		list.findViewById(R.id.icon_bar).findViewWithTag("2").performClick();
		assertEquals("0件", text(list, R.id.count_time));
		assertEquals("", text(list, R.id.ave_time));

		// the number average has one decimal
		list = open(3);
		assertEquals("370ml", text(list, R.id.sumnum));
		// 120 + 150 + 100 = 370 ml over three records, so the average of 123.33 is shown as 123.3.
		assertEquals("123.3ml", text(list, R.id.avenum));
		assertEquals("3件", text(list, R.id.countnum));
		assertEquals(View.GONE, list.findViewById(R.id.timeresult).getVisibility());

		// the real average has one decimal more than the sum
		list = open(1);
		assertEquals("121.75kg", text(list, R.id.sumreal));
		// 60.5 + 61.25 = 121.75 kg, and divided by two the average is 60.875, shown with all three
		// decimals.
		assertEquals("60.875kg", text(list, R.id.avereal));
		assertEquals("2件", text(list, R.id.countreal));
		assertEquals(View.GONE, list.findViewById(R.id.numberresult).getVisibility());
	}

	private static StampListActivity open(int type) {
		return Robolectric.buildActivity(StampListActivity.class, new Intent().putExtra("type_id", type)).setup().get();
	}

	/**
	 * Stores one record for the type and date, and callers pass zero for the values they are not
	 * testing.
	 */
	private static void record(int type, int date, int time, int number, float real) {
		Measure m = new Measure();
		m.setType(type);
		m.setSdate(date);
		m.setStime("12:00");
		m.setTime(time);
		m.setNumber1(number);
		m.setReal(real);
		MeasureDataSource ds = new MeasureDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		ds.create(m);
		ds.close();
	}

	/** Record rows in the list; the lines between dates carry the same tag but no text. */
	private static int rows(StampListActivity list) {
		LinearLayout parent = (LinearLayout) list.findViewById(R.id.list_view).getParent();
		int n = 0;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// Only a child holding a view with id 1 counts, which leaves out the separator lines
			// that share the PLAN tag.
			if ("PLAN".equals(child.getTag()) && child.findViewById(1) != null) n++;
		}
		return n;
	}
}
