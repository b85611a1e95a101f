/*
 * One page of the daily pager: it shows a date header with the weekday and holiday marking, then
 * that day's plans and measurements in time order. onCreateView reads year, month and day from its
 * arguments, picks the header color by weekday and calls setDayPlan. setDayPlan writes the header
 * and calls drawPlan, which opens three data sources, removes rows drawn earlier, merges plans and
 * measures by time and draws each entry through DrawUtil. The add button opens PlanEditActivity
 * for this date, started from the host activity so the result goes there.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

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
import jp.melvono.hiron.StampCalendar.util.MyAction;
import jp.melvono.hiron.StampCalendar.util.MyWeek;
import jp.melvono.hiron.StampCalendar.util.SortMeasurePlan;

public final class DailyFragment extends Fragment {
	private static final String KEY_CONTENT = "PlanFragment:Content";
    private View _v;
	int  _year;
	int  _month;
	int  _day;

	/**
	 * Hold the lists last loaded by drawPlan for this page's date.
	 */
	List<Plan>     plans;
	List<Measure>  measures;

	ArrayList<String>  tag_list;
	ArrayList<Integer> tag_list_id;
    ArrayList<String>  person_list;
	ArrayList<Integer> person_list_id;

    ProgressDialog     progressDialog;

	RadioButton        checked_radiobutton;

	/**
	 * Creates the fragment without arguments. A "year", "month" and "day" bundle must be set
	 * before onCreateView runs, because it reads them with getArguments.
	 */
	public static DailyFragment newInstance() {
		return new DailyFragment();
	}
	
	/**
	 * Returns the view inflated in onCreateView, or null before that has run.
	 */
	public View getPagerView(){
		return _v;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
		}

		// The month argument is 1-based, as the month-1 passed to cal.set below shows.
		_year =  getArguments().getInt("year");
		_month =  getArguments().getInt("month");
		_day =  getArguments().getInt("day");

        _v = inflater.inflate(R.layout.daily_calendar, container, false);

		// A year outside 1000 to 9999 finishes the host activity with action 9. The rest of this
		// method still runs and returns the inflated view.
		if((_year < 1000) || (_year > 9999)){
			Intent i = new Intent();	
			i.putExtra("action", 9);
			((Activity)_v.getContext()).setResult(Activity.RESULT_OK,i);
			((Activity)_v.getContext()).finish();
		}

		Calendar cal = Calendar.getInstance();
		// Converts to Calendar's 0-based month. For example, a month argument of 3 becomes index
		// 2, which is March.
		cal.set(_year,_month-1,_day);

		final Boolean isTodayHoliday = Holiday.isSubstituteHoliday(cal);

		// weekString shows the result is 1 for Monday through 7 for Sunday, with index 0 unused.
		// Saturday (6) is drawn blue and Sunday (7) red.
		int week  = MyWeek.getMySpinnerWeek(cal);
		String weekString[] = {"","月","火","水","木","金","土","日"};

		switch(week){
		case 6:
			setDayPlan(cal,weekString[week],Color.BLUE,isTodayHoliday);
			break;
		case 7:
			setDayPlan(cal,weekString[week],Color.RED,isTodayHoliday);
			break;		
		default:
			setDayPlan(cal,weekString[week],Color.BLACK,isTodayHoliday);
			break;
		}

		Button  addplanbutton  = (Button)_v.findViewById(R.id.add_plan);

		addplanbutton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	Intent i = new Intent(_v.getContext(),PlanEditActivity.class);
		    	// Passes id 0 together with this page's date.
		    	i.putExtra("id",0);
		    	i.putExtra("year",_year);
		    	i.putExtra("month",_month);
		    	i.putExtra("day",_day);
		    	((Activity)_v.getContext()).startActivityForResult(i,MyAction.ACTIVITY_CREATE);
            }
        });
		return _v;
	}

	/**
	 * holiday says whether this day is a substitute holiday. A named holiday is shown in red with its
	 * name; otherwise holiday adds a red "休日" mark. Returns true only when a named holiday falls on a
	 * Sunday.
	 */
	private Boolean  setDayPlan(Calendar calendar,String week,int color,Boolean holiday)
	{
		TextView dateview  = (TextView)_v.findViewById(R.id.dateview);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day   = calendar.get(Calendar.DAY_OF_MONTH);
		int week_n = calendar.get(Calendar.DAY_OF_WEEK);

		// Null when the date is not a named holiday, which is the case tested below.
		String holidayname = Holiday.isHoliday(year,month,day);

		dateview.setTextColor(color);

		if(Holiday.isHoliday(year,month,day) == null){
			if(holiday){
				dateview.setText(year + "/" + month + "/" + day + "(" + week + ")" + "休日");
				dateview.setTextColor(Color.RED);
				// Reset so that a substitute holiday alone makes the method return false.
				holiday = false;
			}else{
				dateview.setText(year + "/" + month + "/" + day + "(" + week + ")");
			}
		}else{
			dateview.setText(year + "/" + month + "/" + day + "(" + week + ")" + holidayname);
			dateview.setTextColor(Color.RED);

			if(week_n == Calendar.SUNDAY)
				holiday = true;
		}

		// map Sunday..Saturday (1..7) to Monday-first 1..7
	   	if(week_n == Calendar.SUNDAY)
    		week_n = 8;

		// For example, Sunday is 1, becomes 8, then 7; Wednesday is 4 and becomes 3.
		drawPlan(_v.getContext(),year ,month ,day ,week_n-1);

		return holiday;
	}

	/**
	 * Rebuilds the plan area for one date. week is the Monday-first day number, passed with the
	 * date key to getTodaysPlans. A year of 0 draws nothing, and a failure to open the databases
	 * shows a toast and draws nothing.
	 */
	private void drawPlan(final Context context,final int year, final int month, final int day, int week)
	{
		if(year == 0)
			return;

		PlanDataSource planDataSource = new PlanDataSource(_v.getContext());
		MeasureDataSource measureDataSource= new MeasureDataSource(_v.getContext());
		TagDataSource tagDataSource = new TagDataSource(_v.getContext());

		try {
			planDataSource.open();
			tagDataSource.open();
			measureDataSource.open();
		} catch (SQLException e) {
			Toast toast = Toast.makeText(_v.getContext(), _v.getContext().getString(R.string.open_error), Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		TextView planView = (TextView)_v.findViewById(R.id.plan_view);
		LinearLayout planLayout = (LinearLayout)planView.getParent();
		
		planLayout.setClickable(true);
		planLayout.setTag(String.valueOf(day));

		// Removes every earlier view tagged PLAN, one per search, until none is found, so
		// redrawing the page does not stack a second copy.
		View child = planLayout.findViewWithTag("PLAN");
		while(child != null){
			planLayout.removeView(child);
			child = planLayout.findViewWithTag("PLAN");
		}

		DisplayMetrics disp = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(disp);

		// A width of 90 scaled pixels, for example 180 px at scaledDensity 2.0. It is the width of
		// the time column and the left margin of the alarm and memo rows, which keeps them lined
		// up after the time column.
		int width = (int)(90 * disp.scaledDensity);

		LinearLayout.LayoutParams timeLayoutParams = 
						new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels and are not scaled by density.
		timeLayoutParams.setMargins(0,15,0,10);

		LinearLayout.LayoutParams planLayoutParams = 
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		planLayoutParams.setMargins(0,10,10,10);

		LinearLayout.LayoutParams alarmLayoutParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		alarmLayoutParams.setMargins(width,15,10,10);

		LinearLayout.LayoutParams repeatLayoutParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		repeatLayoutParams.setMargins(0,15,10,10);

		LinearLayout.LayoutParams memoLayoutParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		memoLayoutParams.setMargins(width,0,10,0);

		// Single date key used to query both the plan and the measure sources.
		int date_number = DateDispFormat.get(year,month,day);

		plans = planDataSource.getTodaysPlans(date_number,week); 

		measures = measureDataSource.getTodaysData(date_number);

		// Merges plans and measures into one list ordered by time.
		List<MeasurePlan> list = (new SortMeasurePlan()).sortByTime(plans,measures);

		for(int i = 0;i < list.size();i++){
			MeasurePlan data = list.get(i);

			if(data.isMeasure()){
				(new DrawUtil()).drawMeasure(context,data,false,planLayout,timeLayoutParams,planLayoutParams,disp);
			}else{
				(new DrawUtil()).drawPlan(context,data,tagDataSource,planLayout,timeLayoutParams,
											 planLayoutParams,memoLayoutParams,year,month,day);
			}
		}

		// Closed only after drawing, because DrawUtil.drawPlan is handed tagDataSource and reads
		// from it while the loop runs.
		planDataSource.close();
		measureDataSource.close();
		tagDataSource.close();
	}

	/**
	 * Adds nothing to the saved state beyond what the superclass stores.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
