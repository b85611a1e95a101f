/*
 * Tests the week calendar home-screen widget through WidgetHost, which places a widget, runs its
 * configure screen and reads back the rendered view. The checks cover the day labels and their
 * colours, where today's marker sits, how plans are packed into rows of bars and icon cells, and
 * where a tap leads. plan() stores plans at day offsets from today. weeks() lists the rendered
 * week rows. rows() and columns() turn each row's layout-weight tree back into text such as "Trip
 * 0-2", naming the day columns an item covers, so whole rows can be compared in one assertion.
 */
package jp.melvono.hiron.StampCalendar;

import static jp.melvono.hiron.StampCalendar.CalendarData.day;
import static jp.melvono.hiron.StampCalendar.CalendarData.textNamed;
import static jp.melvono.hiron.StampCalendar.CalendarData.ymd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;
import jp.melvono.hiron.StampCalendar.util.Holiday;
import jp.melvono.hiron.StampCalendar.util.MyPref;
import jp.melvono.hiron.StampCalendar.util.MyWeek;

@RunWith(RobolectricTestRunner.class)
public class WeekCalendarWidgetTest {
	/**
	 * Day label ids in column order; DAYS are the cells holding each label, which gain a second
	 * child where today's marker is drawn.
	 */
	private static final int[] LABELS = { R.id.textView00, R.id.textView01, R.id.textView02, R.id.textView03,
			R.id.textView04, R.id.textView05, R.id.textView06 };
	private static final int[] DAYS = { R.id.dayView01, R.id.dayView02, R.id.dayView03, R.id.dayView04,
			R.id.dayView05, R.id.dayView06, R.id.dayView07 };
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void chosenWeeksShowDaysPlansInTagColoursAndIconsAndATapOpensTheMonth() throws Exception {
		// With weeks starting on today's weekday, a widget of several weeks begins with today in
		// column 0.
		MyPref.setWeekStart(app, MyWeek.getMyCalendarWeek(day(0))); // weeks start today
		// Trip uses this tag, so its bar is checked below for the tag's colour.
		int tagId = CalendarData.tag(app, 2, 3);
		// The arguments are title, start and end day offsets, week, tag and image. Plans given
		// image -2 render as bars, while the one with image index 3 renders as an icon cell.
		plan("Trip", 0, 1, 0, tagId, -2);
		plan("stamp", 0, 0, 0, -1, 3);

		Intent configure = WidgetHost.add(WidgetCalProvider.class);
		int id = configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		WidgetCalConfigure screen = (WidgetCalConfigure) WidgetHost.configure(configure);
		// Three weeks, so 21 days are checked below.
		screen.findViewById(R.id.week_count3).performClick();
		WidgetHost.tap(screen.getWindow().getDecorView(), "OK");

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		View widget = WidgetHost.view(id);
		List<ViewGroup> weeks = weeks(widget);
		assertEquals(3, weeks.size());
		for (int i = 0; i < 21; i++) {
			Calendar d = day(i);
			// i/7 picks the week and i%7 the column; e.g. i = 9 is week 1, column 2.
			TextView label = weeks.get(i / 7).findViewById(LABELS[i % 7]);
			assertEquals(label(d), label.getText().toString());
			int dow = d.get(Calendar.DAY_OF_WEEK);
			// Calendar.MONTH is zero-based, hence +1. A Sunday, a substitute holiday or a named
			// holiday expects red, Saturday blue and any other day black.
			boolean holiday = dow == Calendar.SUNDAY || Holiday.isSubstituteHoliday(d)
					|| Holiday.isHoliday(d.get(Calendar.YEAR), d.get(Calendar.MONTH) + 1, d.get(Calendar.DATE)) != null;
			int colour = holiday ? Color.RED : dow == Calendar.SATURDAY ? Color.BLUE : Color.BLACK;
			assertEquals(label(d), colour, label.getCurrentTextColor());
			// today's marker sits beside the first label only
			assertEquals(i == 0 ? 2 : 1, ((ViewGroup) weeks.get(i / 7).findViewById(DAYS[i % 7])).getChildCount());
		}
		// Trip spans today and tomorrow, columns 0 to 2. The icon plan also starts today, but
		// column 0 of the first row is taken, so it drops to the second row.
		assertEquals(List.of(List.of("Trip 0-2"), List.of("1 icons 0-1")), rows(weeks.get(0)));
		TextView bar = textNamed(weeks.get(0), "Trip");
		assertEquals(app.getResources().getColor(R.color.color2), bar.getCurrentTextColor());
		ImageView icon = weeks.get(0).findViewById(R.id.icon1);
		// The icon is drawn from the same image table entry as the plan's image index 3.
		assertEquals(Plan.item_image[3], shadowOf(icon.getDrawable()).getCreatedFromResId());

		widget.findViewById(R.id.planView).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MonthCalendarActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void oneWeekStartsTodayAndMoreWeeksStartOnTheWeekStartDay() throws Exception {
		int id = WidgetHost.add(WidgetCalProvider.class).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		List<ViewGroup> weeks = weeks(WidgetHost.view(id));
		assertEquals(1, weeks.size());
		assertEquals(label(day(0)), ((TextView) weeks.get(0).findViewById(R.id.textView00)).getText().toString());
		assertEquals(1, ((ViewGroup) weeks.get(0).findViewById(R.id.dayView01)).getChildCount());

		// a week that starts on tomorrow's weekday began six days ago
		MyPref.setWeekStart(app, MyWeek.getMyCalendarWeek(day(1)));
		// Saves two weeks directly and redraws without going through the configure screen.
		WidgetCalConfigure.saveWidgetWeekCount(app, id, 2);
		new Widget().updateAllWidgets(app);
		weeks = weeks(WidgetHost.view(id));
		assertEquals(2, weeks.size());
		// Offsets -6 to 0 fill the first week, so today is column 6, which carries the marker, and
		// the second week starts tomorrow.
		assertEquals(label(day(-6)), ((TextView) weeks.get(0).findViewById(R.id.textView00)).getText().toString());
		assertEquals(2, ((ViewGroup) weeks.get(0).findViewById(R.id.dayView07)).getChildCount());
		assertEquals(label(day(1)), ((TextView) weeks.get(1).findViewById(R.id.textView00)).getText().toString());
	}

	@Test
	public void barsAndIconsArePackedIntoTheFirstRowWithRoomForThem() throws Exception {
		// Long begins before today and ends after the week, so it is clipped to the whole row,
		// columns 0 to 7.
		plan("Long", -3, 10, 0, -1, -2);
		plan("A", 0, 2, 0, -1, -2);
		plan("C", 1, 3, 0, -1, -2);
		plan("B", 4, 5, 0, -1, -2);
		// With its week field taken from the day three days ahead, this plan appears only in
		// column 3 (3-4) of the shown week.
		plan("Weekly", 0, 30, MyWeek.getMySpinnerWeek(day(3)), -1, -2);
		// Three icon plans on the last day; an icon cell shows at most two (icon1 and icon2), so
		// the third goes to the next row.
		for (int i = 0; i < 3; i++) plan("icon" + i, 6, 6, 0, -1, i);

		int id = WidgetHost.add(WidgetCalProvider.class).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		// Traced: Long fills row 0 and A opens row 1. C starts at column 1, where row 1 is busy,
		// so it opens row 2. Weekly at 3 and B at 4 fit row 1, and the icons at 6 fill row 1's
		// last cell before the third spills to row 2.
		List<List<String>> rows = rows(weeks(WidgetHost.view(id)).get(0));
		// plans come by start date; each takes the smallest gap left that holds it, else a new row
		assertEquals(List.of(List.of("Long 0-7"), List.of("A 0-3", "Weekly 3-4", "B 4-6", "2 icons 6-7"),
				List.of("C 1-4", "1 icons 6-7")), rows);
	}

	private static String label(Calendar c) {
		// The weekday string starts on Sunday, so DAY_OF_WEEK - 1 indexes it; e.g. Tuesday, value
		// 3, gives index 2.
		return (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE) + "(" + "日月火水木金土".charAt(c.get(Calendar.DAY_OF_WEEK) - 1) + ")";
	}

	/**
	 * Dates are offsets from today via day(); each plan is written with its own open and close of
	 * the data source.
	 */
	private static void plan(String title, int from, int to, int week, int tag, int image) {
		Plan p = new Plan();
		p.setTitle(title);
		p.setSdate(ymd(day(from)));
		p.setEdate(ymd(day(to)));
		p.setWeek(week);
		p.setTag(tag);
		p.setImage(image);
		PlanDataSource plans = new PlanDataSource(RuntimeEnvironment.getApplication());
		plans.open();
		plans.createPlan(p);
		plans.close();
	}

	private static List<ViewGroup> weeks(View widget) {
		// week_layout has one child per shown week.
		ViewGroup layout = widget.findViewById(R.id.week_layout);
		List<ViewGroup> weeks = new ArrayList<ViewGroup>();
		for (int i = 0; i < layout.getChildCount(); i++) weeks.add((ViewGroup) layout.getChildAt(i));
		return weeks;
	}

	/** The packed rows of a week: each bar or icon cell with the day columns it covers. */
	private static List<List<String>> rows(ViewGroup week) {
		ViewGroup packed = week.findViewById(R.id.week);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < packed.getChildCount(); i++) {
			List<String> row = new ArrayList<String>();
			// Every packed row spans seven day columns starting at column 0.
			columns((ViewGroup) packed.getChildAt(i), 0, 7, row);
			rows.add(row);
		}
		return rows;
	}

	/** Shares out the span by layout weight, as a horizontal LinearLayout with 0dp children does. */
	private static void columns(ViewGroup group, float from, float span, List<String> out) {
		float sum = 0;
		// Weights are summed first so that each child gets span * weight / sum; e.g. weights 2, 4
		// and 1 over 7 columns give widths 2, 4 and 1.
		for (int i = 0; i < group.getChildCount(); i++) sum += ((LinearLayout.LayoutParams) group.getChildAt(i).getLayoutParams()).weight;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			float width = span * ((LinearLayout.LayoutParams) child.getLayoutParams()).weight / sum;
			// Rounding turns fractional widths from nested layouts into whole column numbers.
			String cols = " " + Math.round(from) + "-" + Math.round(from + width);
			// A nested R.id.layout is split again within its own start and width. A planview's
			// first child holds the title, and any other child is read as an icon cell.
			if (child.getId() == R.id.layout) {
				columns((ViewGroup) child, from, width, out);
			} else if (child.getId() == R.id.planview) {
				out.add(((TextView) ((ViewGroup) child).getChildAt(0)).getText() + cols);
			} else {
				int icons = child.findViewById(R.id.icon2).getVisibility() == View.VISIBLE ? 2 : 1;
				out.add(icons + " icons" + cols);
			}
			from += width;
		}
	}
}
