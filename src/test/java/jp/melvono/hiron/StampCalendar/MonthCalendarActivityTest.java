/*
 * Robolectric tests of the month calendar screen on a fixed 411x891dp screen. Each test seeds
 * tags, plans, stamp records or stamp types through CalendarData or the data sources, then opens
 * the activity with `open`. It then inspects the page the ViewPager shows, or the intent the
 * activity started, read back with `started`. Pager items are numbered 12 plus the zero-based
 * month of the year first shown, so page 12 is January and page 11 the December before it.
 */
package jp.melvono.hiron.StampCalendar;

import static jp.melvono.hiron.StampCalendar.CalendarData.shownPage;
import static jp.melvono.hiron.StampCalendar.CalendarData.started;
import static jp.melvono.hiron.StampCalendar.CalendarData.text;
import static jp.melvono.hiron.StampCalendar.CalendarData.withText;
import static jp.melvono.hiron.StampCalendar.CalendarData.ymd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;
import jp.melvono.hiron.StampCalendar.util.MyPref;

/**
 * Fixing the width and height keeps the week rows and plan-bar weights measured the same on every
 * run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MonthCalendarActivityTest {
	/**
	 * The application context builds the intents and is passed to every seeding helper.
	 */
	private final Context con = RuntimeEnvironment.getApplication();

	/**
	 * setup() takes the activity through create, start and resume. Idling the main looper then
	 * runs work the activity posted, so the pager's pages exist before any assertion reads them.
	 */
	private MonthCalendarActivity open(Intent intent) {
		MonthCalendarActivity activity = Robolectric.buildActivity(MonthCalendarActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * The month extra is 1-based: open(2026, 5) lands on pager item 16, which is 12 + 4 for May.
	 */
	private MonthCalendarActivity open(int year, int month) {
		return open(new Intent(con, MonthCalendarActivity.class).putExtra("year", year).putExtra("month", month));
	}

	/**
	 * Returns the resource id a view's drawable was inflated from: the image for an ImageView, the
	 * background for any other view. Tests compare it with R.drawable ids.
	 */
	private static int resource(View view) {
		return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void monthPageShowsHolidaysAPlanBarInTagColoursAndStampsUntilToggledOff() {
		// The two numbers reappear below as the bar's text colour R.color.color5 and its
		// background R.drawable.color7.
		int tag = CalendarData.tag(con, 5, 7);
		// A three-day plan from 12 to 14 May 2026 carrying that tag.
		CalendarData.plan(con, "Trip", 20260512, 20260514, "09:00", "10:00", tag);
		// A stamp of type 2 on 12 May, which must sit in the same week row as the plan bar.
		CalendarData.record(con, 2, 20260512, "08:00", 0);
		MonthCalendarActivity activity = open(2026, 5);
		// 16 = 12 + 4, the zero-based month of May.
		assertEquals(16, activity.mPager.getCurrentItem());
		View page = shownPage(activity, activity.mPager);

		// Row 0 holds the weekday headers, starting from Monday; its seventh cell, textView06, is
		// drawn red.
		assertEquals("月", text(page, R.id.textView00));
		assertEquals(Color.RED, ((TextView) page.findViewById(R.id.textView06)).getCurrentTextColor());
		// 1 May 2026 is a Friday; Sunday 3rd is a holiday and Wednesday 6th its substitute
		assertEquals("", text(page, R.id.textView13));
		// With Monday in column 0, Friday the 1st falls in column 4 of row 1, leaving textView10
		// to textView13 blank.
		assertEquals("1", text(page, R.id.textView14));
		// A holiday cell shows the day number and the holiday name joined in one text.
		assertEquals(Color.RED, ((TextView) withText(page, "3憲法記念日")).getCurrentTextColor());
		assertEquals(Color.RED, ((TextView) withText(page, "6休日")).getCurrentTextColor());

		// one bar over Tue 12 to Thu 14 of the third row: 1 free day, 3 plan days, 3 free days
		TextView bar = (TextView) withText(page, "Trip");
		// Rows run 1-3, 4-10 and 11-17 May, so the 12th is in week3.
		LinearLayout line = (LinearLayout) bar.getParent();
		assertEquals(R.id.week3, ((View) line.getParent()).getId());
		// The bar's weight equals its three plan days, and the spacer before it has weight 1 for
		// Monday the 11th.
		assertEquals(3f, ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight, 0f);
		assertEquals(1f, ((LinearLayout.LayoutParams) line.getChildAt(0).getLayoutParams()).weight, 0f);
		assertEquals(con.getResources().getColor(R.color.color5), bar.getCurrentTextColor());
		assertEquals(R.drawable.color7, resource(bar));
		// the stamps of the 12th come first on the row, the bar after them
		ViewGroup stamps = (ViewGroup) page.findViewById(R.id.week3).findViewWithTag("PLAN");
		assertEquals(Type.item_image[21], resource(stamps.getChildAt(0)));

		// The last two icons open the icon editor and the help dialog, so the stamp on/off toggle
		// is third from the end.
		ViewGroup icons = (ViewGroup) activity.findViewById(R.id.icon_bar);
		View toggle = icons.getChildAt(icons.getChildCount() - 3);
		toggle.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MyPref.getShowStamp(con));
		assertEquals(R.drawable.button_off, resource(toggle));
		// Toggling stores the preference and rebuilds the pages. A new page view is shown, and in
		// it the PLAN-tagged view in week3 is the bar text itself, with no stamp group before it.
		View redrawn = shownPage(activity, activity.mPager);
		assertNotSame(page, redrawn);
		assertEquals("Trip", ((TextView) redrawn.findViewById(R.id.week3).findViewWithTag("PLAN")).getText());
	}

	@Test
	public void launcherOpensOnTodayMarkedAndTappingTheTitleReturnsToToday() {
		// A launcher intent carries no year or month, so the activity falls back to today's month.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(con.getPackageName());
		MonthCalendarActivity activity = open(main);
		Calendar today = Calendar.getInstance();
		// Same page rule: 12 plus today's zero-based month.
		assertEquals(12 + today.get(Calendar.MONTH), activity.mPager.getCurrentItem());
		assertEquals((today.get(Calendar.YEAR) - 1) + "年", text(activity.getWindow().getDecorView(), R.id.last_year));
		// Day cells are tagged with their day-of-month as a string, and today's cell uses the
		// monthly_back3 background.
		View cell = shownPage(activity, activity.mPager).findViewWithTag(String.valueOf(today.get(Calendar.DATE)));
		assertEquals(R.drawable.monthly_back3, resource(cell));

		// A drag that starts and ends on the same point acts as a tap on the title indicator. The
		// activity relaunches itself with no extras, which makes the new one open on today, and
		// then finishes.
		CalendarData.drag(activity.findViewById(R.id.indicator), 100, 100);
		assertNull(started(activity, MonthCalendarActivity.class).getExtras());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void swipingPastNewYearRelabelsTheYearTabsAndAYearTabKeepsTheMonth() {
		// January 2026 is page 12, so its year tabs read 2025 and 2027.
		MonthCalendarActivity activity = open(2026, 1);
		View screen = activity.getWindow().getDecorView();
		assertEquals("2025年", text(screen, R.id.last_year));
		// Dragging left to right goes back one page to 11, December 2025, and both year tabs shift
		// down to 2024 and 2026.
		CalendarData.drag(activity.mPager, 50, 350);
		assertEquals(11, activity.mPager.getCurrentItem());
		assertEquals("2024年", text(screen, R.id.last_year));
		assertEquals("2026年", text(screen, R.id.next_year));
		// Forward again to January 2026, where the next-year tab reads 2027. The next drag returns
		// to page 11.
		CalendarData.drag(activity.mPager, 350, 50);
		assertEquals("2027年", text(screen, R.id.next_year));
		CalendarData.drag(activity.mPager, 50, 350);
		// a jump reports the new page before it scrolls there
		activity.mPager.setCurrentItem(12, false);
		assertEquals("2027年", text(screen, R.id.next_year));
		activity.mPager.setCurrentItem(11, false);
		assertEquals("2026年", text(screen, R.id.next_year));

		// December 2025 is shown: the next-year tab opens December 2026
		activity.findViewById(R.id.next_year).performClick();
		Intent moved = started(activity, MonthCalendarActivity.class);
		assertEquals(2026, moved.getIntExtra("year", 0));
		assertEquals(12, moved.getIntExtra("month", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void iconBarMenuAndDayTapsStartTheirScreens() {
		// The permissions are granted before the activity opens, so permission checks made by the
		// taps below pass.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.POST_NOTIFICATIONS);
		MonthCalendarActivity activity = open(2026, 5);
		ViewGroup icons = (ViewGroup) activity.findViewById(R.id.icon_bar);
		// Stamp icons are tagged with their type id. A click opens StampActivity for that type,
		// and a long click opens StampListActivity for the same type.
		icons.findViewWithTag("2").performClick();
		assertEquals(2, started(activity, StampActivity.class).getIntExtra("type_id", 0));
		icons.findViewWithTag("2").performLongClick();
		assertEquals(2, started(activity, StampListActivity.class).getIntExtra("type_id", 0));
		// The second-to-last icon opens IconEditActivity, and the last shows the help dialog.
		icons.getChildAt(icons.getChildCount() - 2).performClick();
		started(activity, IconEditActivity.class);
		icons.getChildAt(icons.getChildCount() - 1).performClick();
		AlertDialog help = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertEquals("スタンプについて", shadowOf(help).getTitle());

		// The two arrays are parallel: each menu id must start the screen at the same index.
		int[] items = { R.id.menu_search, R.id.menu_tag, R.id.week_setting, R.id.backup, R.id.menu_weekly };
		Class<?>[] screens = { SearchActivity.class, TagEditActivity.class, WeekSettingActivity.class,
				BackupActivity.class, WeekCalendarActivity.class };
		Intent intent = null;
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadowOf(activity).clickMenuItem(items[i]));
			intent = started(activity, screens[i]);
		}
		// Only the last intent is kept, the one for WeekCalendarActivity, so this date check
		// applies to the weekly screen alone.
		assertEquals("2026/5/15", ymd(intent));

		// A plain tap on the cell tagged "12" opens the day screen for 12 May 2026.
		View day = shownPage(activity, activity.mPager).findViewWithTag("12");
		day.performClick();
		assertEquals("2026/5/12", ymd(started(activity, DailyCalendarActivity.class)));
		// A long press is simulated by holding ACTION_DOWN for 200 ms past the system long-press
		// timeout, then releasing.
		long down = SystemClock.uptimeMillis();
		day.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		day.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press opens PlanEditActivity with id 0 and the tapped date.
		intent = started(activity, PlanEditActivity.class);
		assertEquals(0, intent.getIntExtra("id", -1));
		assertEquals("2026/5/12", ymd(intent));
		assertNull(shadowOf(activity).getNextStartedActivityForResult()); // the day screen is not opened as well
	}

	@Test
	public void aPageRedrawnForAnotherYearClearsTheOldMonthsMarks() {
		// The test keeps the view of March 2026 and redraws it in place through backToday, so the
		// same cells are reused.
		MonthCalendarActivity activity = open(2026, 3);
		View page = shownPage(activity, activity.mPager);
		// The page is redrawn for March 2027 while the reference to the March 2026 page view is
		// kept.
		activity.backToday(activity.mAdapter, 2027, 3);
		// 1 March 2027 is a Monday, in a cell that was blank in March 2026
		assertEquals("1", text(page, R.id.textView10));
		// The cell that was blank in March 2026 must not keep the monthly_back2 background it had
		// then.
		assertNotEquals(R.drawable.monthly_back2, resource((View) page.findViewById(R.id.textView10).getParent()));
		// Friday 26th stands where the holiday of 20 March 2026 was
		assertEquals("26", text(page, R.id.textView44));
		// The redrawn cell must also drop the red holiday colour.
		assertEquals(Color.BLACK, ((TextView) page.findViewById(R.id.textView44)).getCurrentTextColor());
	}

	@Test
	public void aStampTypeGivenAnotherPhotoShowsItOnTheMonthPage() throws Exception {
		// nanoTime makes the file name unique, so each run writes to a new file.
		File photo = new File(con.getCacheDir(), "stamp" + System.nanoTime() + ".png");
		TypeDataSource types = new TypeDataSource(con);
		types.open();
		Type type = types.get(2);
		// Image -1 together with an image path points the type at a photo. The path names a
		// ".gone" file that does not exist, so the month page falls back to no_photo.
		type.setImage(-1);
		type.setImagePath(Uri.fromFile(new File(photo.getPath() + ".gone")).toString());
		types.update(type);
		CalendarData.record(con, 2, 20260512, "08:00", 0);
		MonthCalendarActivity month = open(2026, 5);
		View page = shownPage(month, month.mPager);
		ViewGroup stamps = (ViewGroup) page.findViewById(R.id.week3).findViewWithTag("PLAN");
		assertEquals(R.drawable.no_photo, resource(stamps.getChildAt(0)));

		// A blank 40x40 PNG is written to the real path.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		type.setImagePath(Uri.fromFile(photo).toString());
		types.update(type);
		types.close();
		// A fresh activity reads the updated type, and its stamp image is no longer no_photo.
		MonthCalendarActivity again = open(2026, 5);
		stamps = (ViewGroup) shownPage(again, again.mPager).findViewById(R.id.week3).findViewWithTag("PLAN");
		assertNotEquals(R.drawable.no_photo, resource(stamps.getChildAt(0)));
	}
}
