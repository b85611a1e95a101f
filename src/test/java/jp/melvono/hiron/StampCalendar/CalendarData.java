package jp.melvono.hiron.StampCalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.viewpagerindicator.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.MeasureDataSource;
import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;
import jp.melvono.hiron.StampCalendar.database.Tag;
import jp.melvono.hiron.StampCalendar.database.TagDataSource;

/** Stores tags, plans and stamp records through the app's data sources, and drives the screens as a user. */
final class CalendarData {

	static int tag(Context con, int color, int backcolor) {
		TagDataSource source = new TagDataSource(con);
		source.open();
		Tag tag = new Tag();
		tag.setName("tag" + color);
		tag.setColor(color);
		tag.setBackColor(backcolor);
		long id = source.createTag(tag);
		source.close();
		return (int) id;
	}

	static Plan plan(Context con, String title, int sdate, int edate, String stime, String etime, int tag) {
		PlanDataSource source = new PlanDataSource(con);
		source.open();
		Plan plan = new Plan();
		plan.setTitle(title);
		plan.setSdate(sdate);
		plan.setEdate(edate);
		plan.setWeek(0);
		plan.setStime(stime);
		plan.setEtime(etime);
		plan.setTag(tag);
		plan = source.createPlan(plan);
		source.close();
		return plan;
	}

	static Measure record(Context con, int type, int date, String stime, int number) {
		MeasureDataSource source = new MeasureDataSource(con);
		source.open();
		Measure value = new Measure();
		value.setType(type);
		value.setSdate(date);
		value.setStime(stime);
		value.setNumber1(number);
		value = source.create(value);
		source.close();
		return value;
	}

	/** A finger moved across the view from x to x, or a tap where both are the same. */
	static void drag(View view, float from, float to) {
		long down = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					from + (to - from) * i / 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page the pager shows: FragmentPagerAdapter names each page's fragment after its position. */
	static View shownPage(FragmentActivity activity, ViewPager pager) {
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()).getView();
	}

	/** Hands the child's result back to the screen under it, which comes to the front again. */
	static void returnTo(ActivityController<?> under, Intent started, Activity child) {
		under.pause().stop();
		shadowOf(under.get()).receiveResult(started, Activity.RESULT_OK, shadowOf(child).getResultIntent());
		under.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent of the screen the activity started last, checked to be the given screen. */
	static Intent started(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String ymd(Intent intent) {
		return intent.getIntExtra("year", 0) + "/" + intent.getIntExtra("month", 0) + "/" + intent.getIntExtra("day", 0);
	}

	static View withText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The first TextView under root whose text is exactly this one, or null. */
	static TextView textNamed(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = textNamed(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Today moved by offset days. */
	static Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return c;
	}

	/** The day as the tables keep it: yyyymmdd. */
	static int ymd(Calendar c) {
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DATE);
	}
}
