package jp.melvono.hiron.StampCalendar;

import static jp.melvono.hiron.StampCalendar.CalendarData.day;
import static jp.melvono.hiron.StampCalendar.CalendarData.ymd;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.MeasureDataSource;
import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;

/** Data put in as the app does, and what the screens show, for the backup tests. */
class BackupFixture {
	/** A plan over today; image -2 is a plan without a picture, -1 one with the photo imagePath. */
	static void addPlan(Context con, String title, int image, String imagePath) {
		Plan plan = new Plan();
		plan.setTitle(title);
		plan.setSdate(ymd(day(0)));
		plan.setEdate(ymd(day(0)));
		plan.setWeek(0);
		plan.setImage(image);
		plan.setImagePath(imagePath);
		PlanDataSource plans = new PlanDataSource(con);
		plans.open();
		plans.createPlan(plan);
		plans.close();
	}

	/** A weight stamp today. */
	static void addStamp(Context con, int kg) {
		Measure m = new Measure();
		m.setType(Measure.MEASURE_TYPE_WEIGHT);
		m.setSdate(ymd(day(0)));
		m.setNumber1(kg);
		MeasureDataSource measures = new MeasureDataSource(con);
		measures.open();
		measures.create(m);
		measures.close();
	}

	static List<String> planTitles(Context con) {
		List<String> titles = new ArrayList<>();
		PlanDataSource plans = new PlanDataSource(con);
		plans.open();
		for (Plan p : plans.getAllPlans()) titles.add(p.getTitle());
		plans.close();
		return titles;
	}

	/** Opens a screen with the intent its caller sent. */
	static Activity open(Class<? extends Activity> screen, android.content.Intent intent) {
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The texts on the screen. */
	static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	/** The stamp and plan icons in the month cells (rows tagged "PLAN"). */
	static int icons(View v) {
		int n = v instanceof ImageView && "PLAN".equals(((View) v.getParent()).getTag()) ? 1 : 0;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += icons(((ViewGroup) v).getChildAt(i));
		}
		return n;
	}

	/** Lets R.raw.pon play and collects the players started with it. */
	static List<MediaPlayer> chimes(Context con) {
		String pon = "android.resource://" + con.getPackageName() + "/" + R.raw.pon;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(pon), new ShadowMediaPlayer.MediaInfo(500, 0));
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
	}

	static boolean played(List<MediaPlayer> players) {
		for (MediaPlayer p : players) if (p.isPlaying()) return true;
		return false;
	}

	/** Waits for the activity's worker thread to finish it. */
	static void awaitFinish(Activity activity) throws InterruptedException {
		for (int i = 0; i < 300 && !activity.isFinishing(); i++) Thread.sleep(100);
		ShadowLooper.idleMainLooper();
	}
}
