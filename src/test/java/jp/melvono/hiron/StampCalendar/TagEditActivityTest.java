/*
 * Walks through TagEditActivity as the month screen's menu opens it. It rejects a nameless tag,
 * then saves, adds, recolours, renames and deletes tags, reading each result back through
 * TagDataSource. Plans linked to the tags are stored, and deleting the first tag must set its
 * plan's tag to 0. After the result is handed back and the month screen restarted, the month grid
 * and the day screen opened from today's cell must both draw the remaining tag's colours and the
 * defaults for the plan whose tag is gone. Colours are picked in a dialog whose swatches are found
 * by resource name.
 */
package jp.melvono.hiron.StampCalendar;

import static jp.melvono.hiron.StampCalendar.CalendarData.day;
import static jp.melvono.hiron.StampCalendar.CalendarData.ymd;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;
import jp.melvono.hiron.StampCalendar.database.Tag;
import jp.melvono.hiron.StampCalendar.database.TagDataSource;

@RunWith(RobolectricTestRunner.class)
public class TagEditActivityTest {

	@Test
	public void addRenameDeleteTagsAndShowTheirColours() {
		ActivityController<MonthCalendarActivity> shown = Robolectric.buildActivity(MonthCalendarActivity.class).setup();
		MonthCalendarActivity month = shown.get();
		shadowOf(month).clickMenuItem(R.id.menu_tag);
		Intent it = shadowOf(month).getNextStartedActivityForResult().intent;
		shown.pause().stop();
		TagEditActivity screen = Robolectric.buildActivity(TagEditActivity.class, it).setup().get();
		ListView list = screen.findViewById(R.id.tag_list);

		// Saving the first row while it has no name shows an alert and stores no tag.
		list.getChildAt(0).findViewById(R.id.tag_save_button).performClick();
		assertEquals("名前を入力してください", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, tags(screen).size());

		fill(list.getChildAt(0), "仕事", 5, 10);
		assertEquals(screen.getString(R.string.regist_done), ShadowToast.getTextOfLatestToast());
		// The add button appends a second row, and the looper is drained before that row is looked
		// up.
		screen.findViewById(R.id.tag_add_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		fill(list.getChildAt(1), "趣味", 3, 12);
		View first = list.getChildAt(0);
		first.findViewById(R.id.tag_color_view).performClick();
		// Reopening both pickers on the first row and choosing the same swatches must keep its
		// colour numbers at 5 and 10.
		swatch(5).performClick();
		first.findViewById(R.id.tag_backcolor_view).performClick();
		swatch(10).performClick();
		assertEquals("5 10", labels(first));
		assertEquals("3 12", labels(list.getChildAt(1)));
		((EditText) first.findViewById(R.id.tag_name)).setText("会議");
		// Saving after a rename updates the same tag in place, so it stays first and keeps colours
		// 5 and 10.
		first.findViewById(R.id.tag_save_button).performClick();
		List<Tag> tags = tags(screen);
		assertEquals("会議 5 10", tags.get(0) + " " + tags.get(0).getColor() + " " + tags.get(0).getBackColor());
		assertEquals("趣味 3 12", tags.get(1) + " " + tags.get(1).getColor() + " " + tags.get(1).getBackColor());

		Plan meeting = CalendarData.plan(screen, "打合せ", ymd(day(0)), ymd(day(0)), "", "", tags.get(0).getId());
		CalendarData.plan(screen, "釣り", ymd(day(0)), ymd(day(0)), "", "", tags.get(1).getId());
		first.findViewById(R.id.tag_delete_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.delete_done), ShadowToast.getTextOfLatestToast());
		// A Tag prints as its name, so the tags left after the deletion print as [趣味].
		assertEquals("[趣味]", tags(screen).toString());
		assertEquals("趣味", ((EditText) list.getChildAt(0).findViewById(R.id.tag_name)).getText().toString());
		PlanDataSource plans = new PlanDataSource(screen);
		plans.open();
		// The plan that used the deleted tag still exists, now with tag 0.
		assertEquals(0, plans.getPlan(meeting.getId()).getTag());
		plans.close();
		screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		// Back returns "action" 1, which the month screen receives before it is restarted.
		assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("action", 0));
		shadowOf(month).receiveResult(it, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		shown.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertColours(month, "釣り", R.color.color3, R.drawable.color12);
		// The plan whose tag was deleted falls back to black text on lightgray, while 釣り keeps
		// color3 text on the color12 drawable.
		assertColours(month, "打合せ", R.color.black, R.color.lightgray);
		View cell = title(month, "釣り");
		// From the 釣り title, the loop climbs until the parent holds a view tagged with today's day
		// number, then taps that day cell to open the day screen.
		String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		while (((View) cell.getParent()).findViewWithTag(today) == null) cell = (View) cell.getParent();
		((View) cell.getParent()).findViewWithTag(today).performClick();
		it = shadowOf(month).getNextStartedActivityForResult().intent;
		Activity day = Robolectric.buildActivity(DailyCalendarActivity.class, it).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertColours(day, "釣り", R.color.color3, R.drawable.color12);
		assertColours(day, "打合せ", R.color.black, R.color.lightgray);
	}

	private static void fill(View row, String name, int color, int backcolor) {
		((EditText) row.findViewById(R.id.tag_name)).setText(name);
		row.findViewById(R.id.tag_color_view).performClick();
		swatch(color).performClick();
		row.findViewById(R.id.tag_backcolor_view).performClick();
		swatch(backcolor).performClick();
		row.findViewById(R.id.tag_save_button).performClick();
	}

	/** The colour numbers a row keeps beside its previews. */
	private static String labels(View row) {
		return ((TextView) row.findViewById(R.id.tag_color)).getText() + " " + ((TextView) row.findViewById(R.id.tag_backcolor)).getText();
	}

	private static View swatch(int no) {
		View dialog = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.color_select_dialog);
		// Swatch views are found through their resource name "color" plus the number, so 5 looks
		// up the id named color5.
		return dialog.findViewById(dialog.getResources().getIdentifier("color" + no, "id", dialog.getContext().getPackageName()));
	}

	private static List<Tag> tags(Activity a) {
		TagDataSource ds = new TagDataSource(a);
		ds.open();
		List<Tag> tags = ds.getAllTags();
		ds.close();
		return tags;
	}

	private static View title(Activity a, String title) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view may show the title, so a plan drawn twice fails here.
		assertEquals(title, 1, found.size());
		return found.get(0);
	}

	private static void assertColours(Activity a, String title, int color, int back) {
		TextView tv = (TextView) title(a, title);
		// The text colour is compared as a resolved colour value, and the background by the
		// resource it was created from.
		assertEquals(title, a.getResources().getColor(color), tv.getCurrentTextColor());
		assertEquals(title, back, shadowOf(tv.getBackground()).getCreatedFromResId());
	}
}
