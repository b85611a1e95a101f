/*
 * Exercises StampActivity, the form that adds, edits and deletes one stamp record, both as the
 * month and day screens start it from their icon bars and rows and as it starts directly from a
 * "type_id" extra. Each test reads results back through TypeDataSource and MeasureDataSource,
 * opening and closing a source for every lookup. While StampActivity runs, the calendar screens
 * are paused and stopped, and they are later restarted so they show the stored data. The helpers
 * fill the date and time fields, check that a refused entry raises exactly one toast and saves
 * nothing, and count stamp icons or texts below views tagged "PLAN".
 */
package jp.melvono.hiron.StampCalendar;

import static jp.melvono.hiron.StampCalendar.CalendarData.returnTo;
import static jp.melvono.hiron.StampCalendar.CalendarData.text;
import static jp.melvono.hiron.StampCalendar.CalendarData.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.MeasureDataSource;
import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;

/** Recording, editing and deleting a stamp (StampActivity) as started from the calendar screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampActivityTest {

	@Before
	public void device() {
		// a device with mounted storage whose user has already allowed the app's permissions
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS);
	}

	@Test
	public void recordFromMonthScreenWithAllFieldsShowsOnGrid() throws Exception {
		// setup() takes the month screen through create, start and resume, and the zero count
		// proves the fresh database holds no stamp in today's week before recording.
		ActivityController<MonthCalendarActivity> mc = Robolectric.buildActivity(MonthCalendarActivity.class).setup();
		MonthCalendarActivity month = mc.get();
		Calendar today = Calendar.getInstance();
		assertEquals(0, stampIconsInWeekOf(month, today));

		// 母乳 (type 2, end time only) from the icon bar
		((LinearLayout) month.findViewById(R.id.icon_bar)).getChildAt(1).performClick();
		// The month screen starts StampActivity for a result, and the test builds the form from
		// that same intent, then pauses and stops the month screen as a real launch would so the
		// later restart can be checked.
		Intent started = shadowOf(month).getNextStartedActivityForResult().intent;
		mc.pause().stop();
		StampActivity stamp = Robolectric.buildActivity(StampActivity.class, started).setup().get();
		assertEquals("母乳の記録追加", text(stamp, R.id.title));
		// The date fields default to today, with the year as four digits and the one-based month
		// and the day as two digits each, so 5 March 2024 reads 20240305.
		assertEquals(String.format("%04d%02d%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
				today.get(Calendar.DAY_OF_MONTH)), text(stamp, R.id.edit_year) + text(stamp, R.id.edit_month) + text(stamp, R.id.edit_day));

		// the type settings dialog turns on the number, the real value and the photo
		ArrayList<View> gear = new ArrayList<View>();
		// The settings button is found by its content description, not by an id.
		stamp.getWindow().getDecorView().findViewsWithText(gear, "スタンプの設定", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		gear.get(0).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.number).performClick();
		((EditText) dialog.findViewById(R.id.unit_number)).setText("回");
		dialog.findViewById(R.id.real).performClick();
		((EditText) dialog.findViewById(R.id.unit_real)).setText("度");
		dialog.findViewById(R.id.photo).performClick();
		// The memo is typed while the settings dialog is still open, and the check after saving
		// shows that applying the new settings keeps it.
		type(stamp, R.id.memo, "右から");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is drained after saving so any posted work has run before the stored
		// Type and the form are read.
		shadowOf(Looper.getMainLooper()).idle();
		Type saved = storedType(2);
		assertEquals(1, saved.getWriteNumber());
		assertEquals("回", saved.getUnitNumber());
		assertEquals(1, saved.getWriteReal());
		assertEquals("度", saved.getUnitReal());
		assertEquals(1, saved.getWritePhoto());
		assertEquals(View.VISIBLE, stamp.findViewById(R.id.photo_layout).getVisibility());
		assertEquals("度", text(stamp, R.id.uit_real));
		assertEquals("右から", text(stamp, R.id.memo));

		// Start 23:30 and end 01:15 cross midnight, and the stored duration must be (24×60 − 23×60
		// − 30) + 75 = 30 + 75 = 105 minutes.
		type(stamp, R.id.edit_hour_start, "23");
		type(stamp, R.id.edit_minute_start, "30");
		type(stamp, R.id.edit_hour_end, "01");
		type(stamp, R.id.edit_minute_end, "15");
		type(stamp, R.id.number, "3");
		type(stamp, R.id.real, "36.5");

		// a 40x20 picture from the gallery, turned a quarter
		File file = new File(stamp.getFilesDir(), "baby.png");
		// A 40×20 PNG is written to app storage and returned as the gallery result, so the shown
		// width tells whether a rotation was applied.
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		stamp.findViewById(R.id.photo).performClick();
		Intent pick = shadowOf(stamp).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// receiveResult hands the file URI back as if the ACTION_PICK chooser had returned it.
		shadowOf(stamp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(40, shownPhoto(stamp).getWidth());
		// One quarter turn swaps width and height, so 40 becomes 20, and the record later stores
		// this as rotate 1.
		stamp.findViewById(R.id.rotate).performClick();
		assertEquals(20, shownPhoto(stamp).getWidth());

		stamp.findViewById(R.id.regist).performClick();
		// Registering closes the form with an "action" extra of 1, and the record keeps both the
		// picked URI and the file path of the photo.
		assertTrue(stamp.isFinishing());
		assertEquals(1, shadowOf(stamp).getResultIntent().getIntExtra("action", 0));
		Measure m = onlyRecord();
		assertEquals(2, m.getType());
		assertEquals("23:30", m.getStime());
		assertEquals("01:15", m.getEtime());
		assertEquals(105, m.getTime());
		assertEquals(3, m.getNumber1());
		assertEquals(36.5f, m.getReal(), 0f);
		assertEquals("右から", m.getMemo());
		assertEquals(Uri.fromFile(file).toString(), m.getPhoto());
		assertEquals(1, m.getRotate());
		assertEquals(file.getPath(), m.getBackupPhoto());

		// back on the month screen the stamp shows in today's week
		shadowOf(month).receiveResult(started, Activity.RESULT_OK, shadowOf(stamp).getResultIntent());
		mc.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, stampIconsInWeekOf(month, today));
	}

	@Test
	public void recordFromDayScreenThenEditAndDeleteFromItsRow() {
		// An older type 3 record with a memo is stored first, so the memo list for that type has
		// an entry to offer.
		Measure earlier = new Measure();
		earlier.setType(3);
		earlier.setSdate(20240210);
		earlier.setMemo("よく飲んだ");
		MeasureDataSource ds = new MeasureDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		ds.create(earlier);
		ds.close();

		// the day screen as the month grid opens it (1-based month)
		Intent day = new Intent(RuntimeEnvironment.getApplication(), DailyCalendarActivity.class)
				.putExtra("year", 2024).putExtra("month", 2).putExtra("day", 29);
		ActivityController<DailyCalendarActivity> dc = Robolectric.buildActivity(DailyCalendarActivity.class, day).setup();
		DailyCalendarActivity daily = dc.get();
		((LinearLayout) daily.findViewById(R.id.icon_bar)).getChildAt(2).performClick(); // ミルク
		Intent started = shadowOf(daily).getNextStartedActivityForResult().intent;
		StampActivity stamp = Robolectric.buildActivity(StampActivity.class, started).setup().get();
		// Month 2 in the extras is February, so the form opens on 29 February 2024.
		assertEquals("20240229", text(stamp, R.id.edit_year) + text(stamp, R.id.edit_month) + text(stamp, R.id.edit_day));

		// the memo history offers the earlier memo of this type
		Spinner history = stamp.findViewById(R.id.memo_list);
		assertEquals(View.VISIBLE, history.getVisibility());
		// Entry 1 is chosen, not entry 0, and the old memo lands in the memo field only once the
		// looper has run the selection.
		history.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("よく飲んだ", text(stamp, R.id.memo));
		type(stamp, R.id.number, "120");
		// Start hour 7 and minute 5 are padded when shown, so the row's view with id 1 reads
		// 07:05.
		type(stamp, R.id.edit_hour_start, "7");
		type(stamp, R.id.edit_minute_start, "5");
		stamp.findViewById(R.id.regist).performClick();
		returnTo(dc, started, stamp);

		View row = dayRow(daily);
		assertEquals("07:05", ((TextView) row.findViewById(1)).getText().toString());
		// texts joins every TextView's text with '|', so this looks for one view showing the
		// amount with its unit and the memo on a second line.
		assertTrue(texts(row).contains("120ml\nよく飲んだ"));

		// tapping the row edits the record
		row.performClick();
		Intent edit = shadowOf(daily).getNextStartedActivityForResult().intent;
		stamp = Robolectric.buildActivity(StampActivity.class, edit).setup().get();
		assertEquals("ミルクの記録修正", text(stamp, R.id.title));
		assertEquals("120", text(stamp, R.id.number));
		type(stamp, R.id.number, "150");
		stamp.findViewById(R.id.regist).performClick();
		returnTo(dc, edit, stamp);
		// The edit uses the record id passed in the "id" extra, so the change from 120 to 150 must
		// land on that same record.
		assertEquals(150, record(edit.getIntExtra("id", -1)).getNumber1());

		// and deletes it once the deletion is confirmed
		dayRow(daily).performClick();
		edit = shadowOf(daily).getNextStartedActivityForResult().intent;
		stamp = Robolectric.buildActivity(StampActivity.class, edit).setup().get();
		stamp.findViewById(R.id.delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling the confirmation must leave the record in place, and only the positive button
		// deletes it.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(record(edit.getIntExtra("id", -1)));
		stamp.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, record(edit.getIntExtra("id", -1)));
		returnTo(dc, edit, stamp);
		// With its only record gone, day 29 has no view tagged PLAN left.
		assertEquals(null, dayRow(daily));
	}

	@Test
	public void badDateOrTimeIsRefused() {
		// One form is reused for every case, which works because a refused entry leaves it open.
		// Each case must raise its own toast and store nothing.
		StampActivity stamp = startStamp(2);
		// The cases are 29 February of the non-leap year 2023, 31 April, month 13, a three-digit
		// year, hour 24, minute 60, a start hour without a minute, an end time with no start, and
		// an end hour of 24 or an end minute of 60.
		refused(stamp, "2023", "02", "29", "10", "00", "", "", "日付を確認してください");
		refused(stamp, "2024", "04", "31", "10", "00", "", "", "日付を確認してください");
		refused(stamp, "2024", "13", "01", "10", "00", "", "", "日付を確認してください");
		refused(stamp, "999", "01", "01", "10", "00", "", "", "日付を確認してください");
		refused(stamp, "2024", "04", "01", "24", "00", "", "", "開始時刻を確認してください");
		refused(stamp, "2024", "04", "01", "10", "60", "", "", "開始時刻を確認してください");
		refused(stamp, "2024", "04", "01", "10", "", "", "", "開始時刻を確認してください");
		refused(stamp, "2024", "04", "01", "", "", "11", "00", "開始時刻を確認してください");
		refused(stamp, "2024", "04", "01", "10", "00", "24", "00", "終了時刻を確認してください");
		refused(stamp, "2024", "04", "01", "10", "00", "11", "60", "終了時刻を確認してください");
	}

	@Test
	public void durationCountsFromStartToEnd() {
		StampActivity stamp = startStamp(2);
		fill(stamp, "2024", "04", "01", "10", "00", "10", "00");
		stamp.findViewById(R.id.regist).performClick();
		assertEquals(0, onlyRecord().getTime()); // equal times are no stay, not a whole day

		// an empty end minute takes the start minute
		stamp = startStamp(2);
		// The empty end minute takes the start's 20, so the end is 09:20 and 08:20 to 09:20 gives
		// 60 minutes. This is the second record created, so it is read as id 2.
		fill(stamp, "2024", "04", "02", "08", "20", "09", "");
		stamp.findViewById(R.id.regist).performClick();
		Measure m = record(2);
		assertEquals("09:20", m.getEtime());
		assertEquals(60, m.getTime());
	}

	@Test
	public void settingsSaveTypeWhenEndTimeHasNoStartTime() {
		StampActivity stamp = startStamp(2);
		// Clearing the start time while an end hour is set leaves a form that registering would
		// refuse. The settings dialog must still save the renamed type and retitle the form.
		type(stamp, R.id.edit_hour_start, "");
		type(stamp, R.id.edit_minute_start, "");
		type(stamp, R.id.edit_hour_end, "01");
		ArrayList<View> gear = new ArrayList<View>();
		stamp.getWindow().getDecorView().findViewsWithText(gear, "スタンプの設定", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		gear.get(0).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.name)).setText("授乳");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("授乳", storedType(2).getName());
		assertEquals("授乳の記録追加", text(stamp, R.id.title));
	}

	private static StampActivity startStamp(int typeId) {
		return Robolectric.buildActivity(StampActivity.class, new Intent().putExtra("type_id", typeId)).setup().get();
	}

	/**
	 * Passes each of the seven strings to its field in the order year, month, day, start hour,
	 * start minute, end hour, end minute, empty strings included.
	 */
	private static void fill(StampActivity stamp, String y, String mo, String d, String h, String mi, String eh, String emi) {
		type(stamp, R.id.edit_year, y);
		type(stamp, R.id.edit_month, mo);
		type(stamp, R.id.edit_day, d);
		type(stamp, R.id.edit_hour_start, h);
		type(stamp, R.id.edit_minute_start, mi);
		type(stamp, R.id.edit_hour_end, eh);
		type(stamp, R.id.edit_minute_end, emi);
	}

	private static void refused(StampActivity stamp, String y, String mo, String d, String h, String mi, String eh,
			String emi, String message) {
		fill(stamp, y, mo, d, h, mi, eh, emi);
		int toasts = ShadowToast.shownToastCount();
		stamp.findViewById(R.id.regist).performClick();
		// The assertion message joins the inputs so a failing case can be told apart, and each
		// attempt must add exactly one toast.
		assertEquals(y + mo + d + " " + h + mi + eh + emi, toasts + 1, ShadowToast.shownToastCount());
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertFalse(stamp.isFinishing());
		// all() reads every stored record, so a size of zero proves no refused attempt was saved.
		assertEquals(0, all().size());
	}

	private static View dayRow(DailyCalendarActivity daily) {
		// Finds the day cell tagged "29" and returns the first view tagged PLAN inside it, which
		// is null when that day has none.
		return daily.getWindow().getDecorView().findViewWithTag("29").findViewWithTag("PLAN");
	}

	/** Stamp icons drawn in the week row of the given day on the month page shown. */
	private static int stampIconsInWeekOf(MonthCalendarActivity month, Calendar day) {
		shadowOf(Looper.getMainLooper()).idle();
		View page = null;
		for (Fragment f : month.getSupportFragmentManager().getFragments()) {
			// Month pages are told apart by a "position" argument, and the page for a day is
			// looked for at its zero-based month index plus 12, so March gives position 14.
			if (f.getArguments().getInt("position") == day.get(Calendar.MONTH) + 12) {
				page = ((MonthlyFragment) f).getPagerView();
			}
		}
		View cell = page.findViewWithTag(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
		// The grandparent of the day cell is taken as the whole week row, so icons on any day of
		// that week are counted.
		return images((View) cell.getParent().getParent(), false);
	}

	private static int images(View v, boolean inPlan) {
		// An ImageView counts only when some ancestor carries the PLAN tag. The flag passed down
		// turns on below the first PLAN view and stays on, so a PLAN-tagged ImageView does not
		// count itself.
		int n = inPlan && v instanceof ImageView ? 1 : 0;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				n += images(((ViewGroup) v).getChildAt(i), inPlan || "PLAN".equals(v.getTag()));
			}
		}
		return n;
	}

	private static String texts(View v) {
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	private static Bitmap shownPhoto(StampActivity stamp) {
		// Reads the bitmap shown in the photo view, and its width reveals whether the photo has
		// been turned.
		return ((BitmapDrawable) ((ImageView) stamp.findViewById(R.id.photo)).getDrawable()).getBitmap();
	}

	private static Type storedType(int id) {
		TypeDataSource ds = new TypeDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		Type t = ds.get(id);
		ds.close();
		return t;
	}

	private static List<Measure> all() {
		MeasureDataSource ds = new MeasureDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		List<Measure> list = ds.getAllData();
		ds.close();
		return list;
	}

	private static Measure onlyRecord() {
		List<Measure> list = all();
		// Fails the test unless exactly one record is stored, then returns that record.
		assertEquals(1, list.size());
		return list.get(0);
	}

	/**
	 * Returns what ds.get gives for the id, which the delete test expects to be null once the
	 * record is gone.
	 */
	private static Measure record(int id) {
		MeasureDataSource ds = new MeasureDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		Measure m = ds.get(id);
		ds.close();
		return m;
	}
}
