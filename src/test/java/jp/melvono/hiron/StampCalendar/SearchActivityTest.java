/*
 * Walks the search screen end to end. It seeds three plans, opens search from the month menu, and
 * runs queries through the dialog with `search`. It reads result rows as "date|time|title" with
 * `row`, and checks that a result from the edit screen reruns the last query.
 */
package jp.melvono.hiron.StampCalendar;

import static jp.melvono.hiron.StampCalendar.CalendarData.started;
import static jp.melvono.hiron.StampCalendar.CalendarData.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void searchListsPlansAndReRunsAfterAnEdit() {
		MonthCalendarActivity month = Robolectric.buildActivity(MonthCalendarActivity.class).setup().get();
		// The numbers reappear as the title's text colour color5 and its background color12.
		int tagId = CalendarData.tag(month, 5, 12);
		PlanDataSource plans = new PlanDataSource(month);
		plans.open();
		Plan dentist = plans.createPlan(plan("歯医者", 20240310, 20240310, 0, "10:00", "11:00", tagId));
		// A month-long plan with week 3. Its row shows the range with (水) and an empty time.
		plans.createPlan(plan("歯医者の予約", 20240301, 20240331, 3, "", "", 0));
		plans.createPlan(plan("歯医者", 20240501, 20240501, 0, "", "", tagId));

		shadowOf(month).clickMenuItem(R.id.menu_search);
		Intent it = shadowOf(month).getNextStartedActivityForResult().intent;
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, it).setup().get();
		ListView list = screen.findViewById(R.id.search_list);
		// "医者" matches all three titles. The 5 to 20 March range keeps both March plans, including
		// the one spanning the whole month, and drops the May one.
		search("医者", 0, 20240305, 20240320);
		assertEquals("2024年3月1日〜2024年3月31日(水)||歯医者の予約", row(list, 0));
		assertEquals("2024年3月10日|10:00〜11:00|歯医者", row(list, 1));
		TextView title = list.getChildAt(1).findViewById(R.id.search_title);
		assertEquals(screen.getResources().getColor(R.color.color5), title.getCurrentTextColor());
		assertEquals(R.drawable.color12, shadowOf(title.getBackground()).getCreatedFromResId());

		screen.findViewById(R.id.search_button).performClick();
		// An empty title, tag position 1 and no dates. This returns the two plans carrying the
		// tag, on 10 March and 1 May.
		search("", 1, -1, -1);
		assertEquals(2, list.getCount());
		assertEquals("2024年5月1日||歯医者", row(list, 1));

		// Row 0 opens its plan in the edit screen. The title is changed in the database directly,
		// then a result with action 1 makes the list rerun and show 眼科.
		shadowOf(list).performItemClick(0);
		Intent edit = started(screen, PlanEditActivity.class);
		assertEquals(dentist.getId(), edit.getIntExtra("id", 0));
		dentist.setTitle("眼科");
		plans.updatePlan(dentist);
		plans.close();
		shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("action", 1));
		assertEquals("2024年3月10日|10:00〜11:00|眼科", row(list, 0));

		screen.findViewById(R.id.search_button).performClick();
		// Nothing titled 眼科 lies after 1 May, so a toast shows and the list is empty.
		search("眼科", 0, 20240501, -1);
		assertEquals("該当するデータはありませんでした", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());
	}

	private static String row(ListView list, int i) {
		// populateItems lays out the list's children, so getChildAt(i) returns a row view.
		shadowOf(list).populateItems();
		View row = list.getChildAt(i);
		return text(row, R.id.search_date) + "|" + text(row, R.id.search_time) + "|" + text(row, R.id.search_title);
	}

	/**
	 * Fills the latest search dialog, presses OK and idles the looper so the results are loaded.
	 */
	private static void search(String title, int tagPos, int after, int before) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View layout = dialog.findViewById(R.id.search_dialog);
		((EditText) layout.findViewById(R.id.search_title)).setText(title);
		((Spinner) layout.findViewById(R.id.search_tag)).setSelection(tagPos);
		set(layout, R.id.search_after_checkbox, R.id.search_after_picker, after);
		set(layout, R.id.search_before_checkbox, R.id.search_before_picker, before);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void set(View layout, int box, int picker, int date) {
		CheckBox check = layout.findViewById(box);
		// The box is clicked only when its state differs from the one wanted (checked when date >
		// 0). The date is split like this: 20240305 gives 2024, month 3 - 1 = 2, day 5.
		if (check.isChecked() != date > 0) check.performClick();
		if (date > 0) ((DatePicker) layout.findViewById(picker)).updateDate(date / 10000, date / 100 % 100 - 1, date % 100);
	}

	private static Plan plan(String title, int sdate, int edate, int week, String stime, String etime, int tag) {
		Plan p = new Plan();
		p.setTitle(title);
		p.setSdate(sdate);
		p.setEdate(edate);
		p.setWeek(week);
		p.setStime(stime);
		p.setEtime(etime);
		p.setImage(-2);
		p.setTag(tag);
		return p;
	}
}
