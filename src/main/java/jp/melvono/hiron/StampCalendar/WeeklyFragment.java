/*
 * Draws one week of the calendar: seven day headers, each followed by that day's plans and
 * measurements in time order. onCreateView reads year, month, day and start_week from the
 * arguments and walks seven consecutive days from that date. setDayPlan labels each day and passes
 * a carried flag forward so a weekday after a Sunday holiday is marked as a substitute holiday.
 * drawPlan then clears the day's earlier plan views and adds new ones from the plan, tag and
 * measurement sources through DrawUtil.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.MeasureDataSource;
import jp.melvono.hiron.StampCalendar.database.MeasurePlan;
import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;
import jp.melvono.hiron.StampCalendar.database.TagDataSource;
import jp.melvono.hiron.StampCalendar.util.DateDispFormat;
import jp.melvono.hiron.StampCalendar.util.Holiday;
import jp.melvono.hiron.StampCalendar.util.SortMeasurePlan;

public final class WeeklyFragment extends Fragment {
    private static final String KEY_CONTENT = "PlanFragment:Content";
    int _year,_month,_day;
    RadioButton checked_radiobutton;
    ProgressDialog progressDialog;
    int _start_week;
    ArrayList<String> person_list;
    ArrayList<Integer> person_list_id;
    ArrayList<String> tag_list;
    ArrayList<Integer> tag_list_id;
    /**
     * Root view inflated in onCreateView; setDayPlan and drawPlan find each day's views through
     * it.
     */
    private View _v = null;

    public static WeeklyFragment newInstance() {
    	return new WeeklyFragment();
    }

    public View getPagerView() {
    	return this._v;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        if ((savedInstanceState != null)
            && savedInstanceState.containsKey(KEY_CONTENT)) {
        }
		_year = this.getArguments().getInt("year");
		_month = this.getArguments().getInt("month");
		_day = this.getArguments().getInt("day");
		_start_week = this.getArguments().getInt("start_week");
    	
        _v = inflater.inflate(R.layout.week_calendar, container, false);
		// A year outside four digits closes the hosting activity with action 9.
		if (_year < 1000 || 9999 < _year) {
			Intent intent = new Intent();
			intent.putExtra("action", 9);
			((Activity)_v.getContext()).setResult(Activity.RESULT_OK, intent);
			((Activity)_v.getContext()).finish();
		}
		Calendar temp_cal = Calendar.getInstance();
		temp_cal.set(_year, _month - 1, _day);
		// Seeds the carried holiday flag for the first day from Holiday.isSubstituteHoliday.
		Boolean last_day_holiday = Holiday.isSubstituteHoliday(temp_cal);
		int[] day_id = {R.id.textView0,R.id.textView1,R.id.textView2,R.id.textView3,R.id.textView4,R.id.textView5,R.id.textView6};
		// Names start at Monday and run to thirteen entries so that i + _start_week, at most 6 + 6
		// = 12, stays in range; start_week 6 gives Sunday for day 0 and Saturday for day 6. Labels
		// follow start_week, not the date, so the first date must fall on that weekday.
		String[] week_string = {"月","火","水","木","金","土","日","月","火","水","木","金","土"};
		// Saturday entries are blue and Sunday red, matching the name at the same index.
		int[] week_color = {Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK,Color.BLUE,Color.RED,Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK,Color.BLUE};
		int i = 0;
		last_day_holiday = setDayPlan(temp_cal,day_id[i],week_string[_start_week],week_color[_start_week],last_day_holiday);
		for (i = 1; i < 7; i++) {
			temp_cal.add(Calendar.DAY_OF_MONTH, 1);
			last_day_holiday = setDayPlan(temp_cal,day_id[i],week_string[i+_start_week],week_color[i+_start_week],last_day_holiday);
		}
    	return _v;
    }
    
    /**
     * Returns the flag for the next day: it becomes true after a holiday falling on Sunday and
     * goes back to false once a non-holiday day takes the substitute mark. Example: a Sunday
     * holiday sets it, so the following Monday, if not a holiday itself, shows "休日" in red.
     */
    private Boolean setDayPlan(Calendar cal, int text_viewid, String week_str, int week_color, Boolean last_day_holiday) {
		TextView tv = (TextView)_v.findViewById(text_viewid);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int week = cal.get(Calendar.DAY_OF_WEEK);
		String holiday = Holiday.isHoliday(year, month, day);
		// The weekday color is set first and replaced with red below for holidays and substitute
		// days.
		tv.setTextColor(week_color);
		if (Holiday.isHoliday(year, month, day) == null) {	// 平日
			if (last_day_holiday == true) {
				tv.setText(year + "/" + month + "/" + day + "(" + week_str + ")" + "休日");
				tv.setTextColor(Color.RED);
				last_day_holiday = false;
			} else {
				tv.setText(year + "/" + month + "/" + day + "(" + week_str + ")");
			}
		} else {	// 休日
			tv.setText(year + "/" + month + "/" + day + "(" + week_str + ")" + holiday);
			tv.setTextColor(Color.RED);
			if (week == Calendar.SUNDAY) {
				last_day_holiday = true;
			}
		}
		// Calendar numbers Sunday 1 to Saturday 7; moving Sunday to 8 and subtracting one gives
		// Monday 1 through Sunday 7 for the plan query.
		if (week == Calendar.SUNDAY) {
			week = 8;
		}
		drawPlan(_v.getContext(), text_viewid, year, month, day, week - 1);
		return last_day_holiday;
	}

	
    /**
     * 予定と測定結果を表示する
     */
	private void drawPlan(final Context con, int text_viewid, final int year, final int month, final int day, int week_value) {
		// ------------------------------------------------
		// 予定を取得
		// ------------------------------------------------
		List<Plan> plans;
		List<Measure> measures;
		DrawUtil draw = new DrawUtil();
		// Returns before touching any view or database source when year is zero.
		if (year == 0) {	// カレンダー処理からのチェック
			return;
		}
		TextView tv = (TextView) _v.findViewById(text_viewid);
		LinearLayout ll = (LinearLayout)tv.getParent();
		ll.setClickable(true);
		ll.setTag(String.valueOf(day));
		LinearLayout ll_plan = null;

		// 登録済み予定をすべて削除
		ll_plan = (LinearLayout) ll.findViewWithTag("PLAN");
		// findViewWithTag returns one match at a time, so views tagged "PLAN" are removed until
		// none remain, which keeps a redraw from stacking copies.
		while (ll_plan != null) {
			ll.removeView(ll_plan);
			ll_plan = (LinearLayout) ll.findViewWithTag("PLAN");
		}

		WindowManager wm = ((Activity)con).getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Width of the time column, 90 scaled pixels converted by scaledDensity: 180 px at a
		// scaledDensity of 2.0. It is also the left indent for detail lines.
		int left_margin = (int)(90 * metrics.scaledDensity);
		LinearLayout.LayoutParams layout_time = new LinearLayout.LayoutParams(left_margin, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_time.setMargins(0, 15, 0, 10);
		LinearLayout.LayoutParams layout_note = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_note.setMargins(0, 10, 10, 10);
		LinearLayout.LayoutParams layout_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_title.setMargins(left_margin, 15, 10, 10);
		layout_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_title.setMargins(0, 15, 10, 10);
		LinearLayout.LayoutParams layout_detail = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_detail.setMargins(left_margin, 0, 10, 0);

		PlanDataSource planDS = new PlanDataSource(con);
		TagDataSource tagDS = new TagDataSource(con);
		MeasureDataSource measureDS = new MeasureDataSource(_v.getContext());
		planDS.open();
		tagDS.open();
		measureDS.open();
		int yyyymmdd = DateDispFormat.get(year, month, day);
		// Plans are queried by date and the Monday-based weekday value, measurements by date
		// alone; sortByTime merges both into one time-ordered list.
		plans = planDS.getTodaysPlans(yyyymmdd, week_value);
		measures = measureDS.getTodaysData(yyyymmdd);
		SortMeasurePlan sortMeasurePlan = new SortMeasurePlan();
		List<MeasurePlan> mp = sortMeasurePlan.sortByTime(plans, measures);
		for (int i = 0; i < mp.size(); i++) {
			MeasurePlan measureplan = mp.get(i);
			// Measurements and plans go to different DrawUtil methods, and only plan drawing is
			// given the tag source.
			if (measureplan.isMeasure() == true) {
				draw.drawMeasure(con, measureplan, false, ll, layout_time, layout_note, metrics);
			} else {
				draw.drawPlan(con, measureplan, tagDS, ll, layout_time, layout_note, layout_detail, year, month, day);
			}
		}
		// All three sources stay open through the loop because plan drawing reads tags as it goes.
		planDS.close();
		measureDS.close();
		tagDS.close();
	}
	
	

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
}
