/*
 * Fills a month grid view that already holds its cells: a header of weekday names rotated by the
 * week-start preference, then day numbers with holiday labels and colors across up to six rows,
 * hiding rows the month does not use. redrawCalendar collects each day's cell and row container,
 * indexed by day of month, and hands them to drawPlan. drawPlan walks the month one grid row at a
 * time: drawMeasure adds stamp and plan icons per day, then drawWeek adds plan titles spanning
 * days. Both place items through setPlan, which packs each item into a free gap left by earlier
 * items, kept in the static rest_spaces list that drawPlan resets on each pass. Month arguments
 * are 1-based, while Calendar months are 0-based.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;
import jp.melvono.hiron.StampCalendar.database.TagDataSource;
import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;
import jp.melvono.hiron.StampCalendar.util.Holiday;
import jp.melvono.hiron.StampCalendar.util.MyAction;
import jp.melvono.hiron.StampCalendar.util.MyPref;
import jp.melvono.hiron.StampCalendar.util.MyStrage;
import jp.melvono.hiron.StampCalendar.util.MyWeek;
import jp.melvono.hiron.StampCalendar.util.Photo;

public class Monthly {
	/**
	 * Free day ranges left beside items already placed; each entry keeps its day range, its length
	 * in days and the empty layout a later item can be nested into. setPlan keeps it sorted by
	 * length.
	 */
	static List<RestSpace> rest_spaces;
	
	/**
	 * Set only by KeepInfo; the static drawing methods take year and month as arguments instead.
	 */
	public int year, month;
	
	/**
	 * Cache for getBitmap, shared by every call; the shown code only ever adds to it.
	 */
	private static List<BitmapPool> bitmap_pools = new ArrayList<BitmapPool>();
	
	public void KeepInfo(int _year, int _month) {
		year = _year;
		month = _month;
	}

	/**
	 * Same as redrawCalendar with the context and view arguments in the other order.
	 */
	public static void redrawPage(View view, final Context con, final int year, final int month) {
		redrawCalendar(con, view, year, month);
	}

	/**
	 * Cell text view at a grid position; row 0 is the weekday header and rows 1 to 6 are weeks.
	 */
	static private TextView getTextView(View view, int row, int col) {
		return (TextView) view.findViewById(Monthly.getDayId(row, col));
	}

	/**
	 * Rebuilds the grid for the given year and 1-based month inside v. con is cast to Activity by
	 * the click handlers and by drawMeasure.
	 */
	public static void redrawCalendar(final Context con, View v, final int year, final int month) {
		// Starts at 月 and repeats Monday to Saturday after 日, so week[week_start + i] reads seven
		// names for any week_start from 0 to 6 without wrapping.
		String[] week = { "月", "火", "水", "木", "金", "土", "日", "月", "火", "水",
				"木", "金", "土" };
		
		int week_start = MyPref.getWeekStart(con);

		LinearLayout dayparent[] = new LinearLayout[32];
		LinearLayout weekparent[] = new LinearLayout[32];

		Calendar	today = Calendar.getInstance();
		int			today_y = today.get(Calendar.YEAR);
		int			today_m = today.get(Calendar.MONTH);
		int			today_d = today.get(Calendar.DAY_OF_MONTH);
		
		int			my_year   = year;
		int			my_month  = month - 1;
		Calendar    startDay = Calendar.getInstance();
		startDay.set(my_year, my_month, 1);
		// Column of day 1 in the grid, shifted by the chosen first weekday and wrapped into 0 to
		// 6.
		int			start_week = MyWeek.getMyCalendarWeek(startDay) - week_start;
		if (start_week < 0)
			start_week += 7;
		int			day_count = startDay.getActualMaximum(Calendar.DATE);

		// Rows needed, which is start_week + day_count cells rounded up to whole weeks; e.g. 31
		// days with day 1 in column 5 need 36 cells, so 6 rows, and only a 28-day month starting
		// in column 0 fits in 4.
		int			weeks;
		if ((day_count == 28) && (start_week < 1)) {
			weeks = 4;
		} else {
			weeks = 5;
		}
		if ((day_count == 30) && (start_week > 5)) {
			weeks = 6;
		}
		if ((day_count == 31) && (start_week > 4)) {
			weeks = 6;
		}

		// Rows 5 and 6 are shown or hidden through an ancestor of their first cell: below
		// ICE_CREAM_SANDWICH_MR1 a RelativeLayout three levels up, otherwise a ScrollView four
		// levels up, so the cast and depth must match the layout used on each version.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			if (weeks == 4) {
				((RelativeLayout)(getTextView(v, 5, 0).getParent().getParent().getParent())).setVisibility(View.GONE);
				((RelativeLayout)(getTextView(v, 6, 0).getParent().getParent().getParent())).setVisibility(View.GONE);
			} else if (weeks == 5){
				((RelativeLayout)(getTextView(v, 5, 0).getParent().getParent().getParent())).setVisibility(View.VISIBLE);
				((RelativeLayout)(getTextView(v, 6, 0).getParent().getParent().getParent())).setVisibility(View.GONE);
			} else {
				((RelativeLayout)(getTextView(v, 5, 0).getParent().getParent().getParent())).setVisibility(View.VISIBLE);
				((RelativeLayout)(getTextView(v, 6, 0).getParent().getParent().getParent())).setVisibility(View.VISIBLE);
			}
		} else {
			if (weeks == 4) {
				((ScrollView)(getTextView(v, 5, 0).getParent().getParent().getParent().getParent())).setVisibility(View.GONE);
				((ScrollView)(getTextView(v, 6, 0).getParent().getParent().getParent().getParent())).setVisibility(View.GONE);
			} else if (weeks == 5){
				((ScrollView)(getTextView(v, 5, 0).getParent().getParent().getParent().getParent())).setVisibility(View.VISIBLE);
				((ScrollView)(getTextView(v, 6, 0).getParent().getParent().getParent().getParent())).setVisibility(View.GONE);
			} else {
				((ScrollView)(getTextView(v, 5, 0).getParent().getParent().getParent().getParent())).setVisibility(View.VISIBLE);
				((ScrollView)(getTextView(v, 6, 0).getParent().getParent().getParent().getParent())).setVisibility(View.VISIBLE);
			}
		}

		for (int i = 0; i < 7; i++)
			getTextView(v, 0, i).setText(week[week_start + i]);

		// Saturday is 5 columns after Monday; with week_start 6 (week starting on 日) the
		// subtraction goes negative and Saturday is the last column. Sunday is 6 - week_start,
		// which is 0 in that case.
		int saturday = 5 - week_start;
		if (saturday < 0)
			saturday = 6;
		int sunday = 6 - week_start;
		getTextView(v, 0, saturday).setTextColor(Color.BLUE);
		getTextView(v, 0, sunday).setTextColor(Color.RED);
		
		String hname;
		// a holiday on Sunday makes the next plain day a substitute holiday
		Boolean is_rest_next = false;

		// Next day number to place; it advances only when a day cell is filled.
		int cur = 1;
		for (int row = 1; row < 7; row++) {
			for (int col = 0; col < 7; col++) {
				// Removes every view tagged PLAN found under the cell, so items from an earlier
				// draw do not pile up.
				LinearLayout parent = (LinearLayout)getTextView(v, row, col).getParent();
				View view = parent.findViewWithTag("PLAN");
				while (view != null) {
					parent.removeView(view);
					view = parent.findViewWithTag("PLAN");
				}

				// Cells before day 1 in the first row are greyed out, unclickable and blank.
				if ((row == 1) && (cur == 1) && (col < start_week)) {
					parent.setBackgroundResource(R.drawable.monthly_back2);
					parent.setClickable(false);
					getTextView(v, row, col).setText("");
					continue;
				}

				// Once all days are placed, a sixth row that starts empty is hidden as a whole and
				// its loop ends; other cells after the last day are blanked like the leading ones.
				if (cur > day_count) {
					if ((col == 0) && (row == 6)) {
						((View)parent.getParent()).setVisibility(View.GONE);
						break;
					}
					parent.setBackgroundResource(R.drawable.monthly_back2);
					parent.setClickable(false);
					getTextView(v, row, col).setText("");
					continue;
				}
				if ((col == 0) && (row == 6)) {
					((View)parent.getParent()).setVisibility(View.VISIBLE);
				}

				// Both arrays are indexed by day of month 1 to 31, leaving slot 0 empty. weeks is
				// reused here to hold the id of the row's week container, looked up from two
				// levels above the cell.
				dayparent[cur] = parent;
				weeks = getWeekId(row);
				LinearLayout week_parent = (LinearLayout)((View)parent.getParent().getParent()).findViewById(weeks);
				weekparent[cur] = week_parent;

				parent.setBackgroundResource(R.color.white);
				parent.setClickable(true);
				// The day number kept as the tag is read back by both click handlers.
				parent.setTag(String.valueOf(cur));
				// A tap opens the day view for this date.
				parent.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						int day = Integer.parseInt((String)v.getTag());
						
						Intent intent = new Intent(con, DailyCalendarActivity.class);
						intent.putExtra("year",  year);
						intent.putExtra("month", month);
						intent.putExtra("day", day);
						((Activity) con).startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
					}
				});
				// A long press opens the plan editor with id 0 and this date.
				parent.setOnLongClickListener(new OnLongClickListener(){
		            @Override
		            public boolean onLongClick(View v){
						int day = Integer.parseInt((String)v.getTag());
						
						Intent intent = new Intent(con, PlanEditActivity.class);
						intent.putExtra("id", 0);
						intent.putExtra("year",  year);
						intent.putExtra("month", month);
						intent.putExtra("day", day);
						((Activity) con).startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
						
		                return true;
		            }
		        });
				// isHoliday gives a holiday name or null; every branch below prints the day number
				// and advances cur.
				hname = Holiday.isHoliday(year, month, cur);
				if (hname == null) {
					if (!is_rest_next) {
						getTextView(v, row, col).setText(String.valueOf(cur++));
						if (col == sunday) {
							getTextView(v, row, col).setTextColor(Color.RED);
						} else if (col == saturday) {
							getTextView(v, row, col).setTextColor(Color.BLUE);
						} else {
							getTextView(v, row, col).setTextColor(Color.BLACK);
						}
					} else {
						// The first plain day after a Sunday holiday gets the 休日 label in red and
						// clears the flag; a holiday in between leaves the flag set.
						getTextView(v, row, col).setText(String.valueOf(cur++) + "休日");
						getTextView(v, row, col).setTextColor(Color.RED);
						is_rest_next = false;
					}
				} else {
					getTextView(v, row, col).setText(String.valueOf(cur++) + hname);
					getTextView(v, row, col).setTextColor(Color.RED);
					if (col == sunday)
						is_rest_next = true;
				}
			}
		}

		// Today is highlighted only when the grid shows the current month; Calendar months are
		// 0-based, hence my_month.
		if ((today_y == year) && (today_m == my_month))
		{
			dayparent[today_d].setBackgroundResource(R.drawable.monthly_back3);
		}
		drawPlan(con, dayparent, weekparent, year, month, day_count, start_week, week_start);
	}

	/**
	 * Splits the month into grid rows and draws each row's icons, then its titles; dates go to the
	 * data sources as yyyymmdd ints and a year of 0 draws nothing. Example with day 1 in column 3
	 * of a 31-day month: rows cover days 1-4, 5-11, 12-18, 19-25 and 26-31.
	 */
	static private void drawPlan(Context con, LinearLayout[] dayparent, LinearLayout[] weekparent, int year, int month, int day_count, int start_week, int week_start){
		if (year == 0) {
			return;
		}
		
		// A new gap list per draw; gaps from one row never fit another row's items because their
		// day ranges do not overlap.
		rest_spaces = new ArrayList<RestSpace>();
		
		int end_week = 7 - start_week;
		int start_date = Integer.parseInt(String.format("%4d%02d%02d", year, month, 1));
		int end_date = Integer.parseInt(String.format("%4d%02d%02d", year, month, end_week));
		int start_day = 1;
		while (start_day <= day_count) {
			drawMeasure(con, dayparent, weekparent, start_day, end_week, start_date, end_date, 1, start_week, week_start, day_count);
			drawWeek(con, weekparent, start_day, end_week, start_date, end_date, 1, start_week, week_start, day_count);
			start_day = end_week + 1;
			end_week = start_day + 6;
			if (end_week > day_count) {
				end_week = day_count;
			}
			start_date = Integer.parseInt(String.format("%4d%02d%02d", year, month, start_day));
			end_date = Integer.parseInt(String.format("%4d%02d%02d", year, month, end_week));
		}
	}
	
	/**
	 * Adds one row's per-day icons: the day's stamp types when the show-stamp preference is on,
	 * then its plan icons, packed icons_cnt to a line in that day's column. Both data sources are
	 * opened here and closed at the end.
	 */
	private static void drawMeasure(Context con, LinearLayout[] dayparent, LinearLayout[] weekparent, int start_day, int end_day, int start_date, int end_date, int row, int start_week, int week_start, int day_count) {
		Boolean show_stamp = MyPref.getShowStamp(con);

		// start_space counts blank cells before day 1 and end_space blank cells after the last
		// day; both are 0 for rows in between. Example: day 1 in column 3 of a 31-day month gives
		// 34 % 7 = 6, so end_space 1; a month that fills its last row gives 7, reduced to 0.
		int start_space = 0;
		if (start_day == 1) {
			start_space = start_week;
		}
		int end_space = 0;
		if (end_day == day_count) {
			end_space = 7 - ((start_week + day_count) % 7);
			if (end_space >= 7)
				end_space -= 7;
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)con).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float xdpi = metrics.xdpi;
		float dx = metrics.widthPixels;
		// Screen width in hundredths of an inch; over 2.6 inches fits three icons per cell, else
		// two. icon_width splits one cell among them, e.g. 1080 px / 7 / 3 = 51 px, used as icon
		// height while equal weights set the widths.
		float dis_sz = (int)((dx * 100) / xdpi);
		int icons_cnt;
		if (dis_sz > 260)
			icons_cnt = 3;
		else
			icons_cnt = 2;
		int icon_width = (int)dx / 7 / icons_cnt;
		LayoutParams lp = new LayoutParams(0, icon_width, 1.0f);
		
		int date;
		LinearLayout icons_parent;
		
		TypeDataSource tdsource = new TypeDataSource(con);
		tdsource.open();
		PlanDataSource source = new PlanDataSource(con);
		source.open();
		for (int plan_date = 0; plan_date < 7; plan_date++) {
			// Day of month from the yyyymmdd start date plus the offset; the loop stops past the
			// row's seventh column or the month's last day.
			date = Integer.parseInt(String.valueOf(start_date).substring(6, 8)) + plan_date;
			if (start_space + plan_date > 6)
				break;
			if (date > day_count)
				break;
			icons_parent = weekparent[date];
			int icons_cur = 0;
			LinearLayout icons_sub = null;
			if (show_stamp) {
				List<Type> values = tdsource.getTodaysType(start_date + plan_date);
				for (int i = 0; i < values.size(); i++) {
					Type type = values.get(i);
	
					// A new line of icons starts when the previous one was full and handed to
					// setPlan; it is tagged PLAN like the other drawn items.
					if (icons_cur == 0) {
						icons_sub = new LinearLayout(con);
						icons_sub.setTag("PLAN");
						icons_sub.setOrientation(LinearLayout.HORIZONTAL);
					}
					ImageView imageView = new ImageView(con);
					// A non-negative image is an index into the built-in pictures; a negative one
					// means a photo from getBitmap, with no_photo when that gives null.
					if (type.getImage() >= 0) {
						imageView.setImageResource(Type.item_image[type.getImage()]);
					} else {
						Bitmap bm = getBitmap(con, type);
						if (bm == null) {
							imageView.setImageResource(R.drawable.no_photo);
						} else {
							imageView.setImageBitmap(bm);
						}			
					}
					icons_sub.addView(imageView, lp);
					// A full line goes in as a one-day item at this date; first and last count the
					// columns before and after it, blank cells included.
					if (++icons_cur == icons_cnt) {
						setPlan(con, icons_parent, icons_sub, start_space, start_day, date, end_day, date, end_space, day_count,
								 start_space + date - start_day, 1, end_space + end_day - date);
						icons_sub = null;
						icons_cur = 0;
					}
				}
			}
			// 1-based position of this cell's column in the week names, 1 being 月; e.g. week_start
			// 6 in column 0 gives 6 + 0 + 1 = 7, which is 日.
			int plan_week = week_start + plan_date + start_space + 1;
			if (plan_week > 7) {
				plan_week -= 7;
			}
			if (plan_week > 7) {
				plan_week -= 7;
			}
			// icons_cur and icons_sub carry over from the stamps, so plan icons continue the same
			// partial line.
			List<Plan> values = source.getTodaysIcons(start_date + plan_date, plan_week);
			for (int i = 0; i < values.size(); i++) {
				Plan plan = values.get(i);
				
				if (icons_cur == 0) {
					icons_sub = new LinearLayout(con);
					icons_sub.setTag("PLAN");
					icons_sub.setOrientation(LinearLayout.HORIZONTAL);
				}
				ImageView imageView = new ImageView(con);
				if (plan.getImage() >= 0) {
					imageView.setImageResource(Plan.item_image[plan.getImage()]);
				} else if (plan.getImagePath() != null) {
					Bitmap bm = Photo.get(con, Uri.parse(plan.getImagePath()), 0.5f, plan.getRotate());
					if (bm == null) {
						try {
							String path = new MyStrage().PathToUri(con, plan.getImagePath(), plan.getBackupPhoto());
							bm = Photo.get(con, Uri.parse(path), 0.5f, plan.getRotate());
							if (bm != null) {
								plan.setImagePath(path);
								source.updatePlan(plan);
							}
						} catch (Exception e) {
							;
						}
					}
					if (bm == null) {
						imageView.setImageResource(R.drawable.no_photo);
					} else {
						imageView.setImageBitmap(bm);
					}			
				}
				icons_sub.addView(imageView, lp);
				if (++icons_cur == icons_cnt) {
					setPlan(con, icons_parent, icons_sub, start_space, start_day, date, end_day, date, end_space, day_count,
							 start_space + date - start_day, 1, end_space + end_day - date);
					icons_sub = null;
					icons_cur = 0;
				}
			}
			// A partly filled last line is still placed.
			if (icons_sub != null) {
				setPlan(con, icons_parent, icons_sub, start_space, start_day, date, end_day, date, end_space, day_count,
						 start_space + date - start_day, 1, end_space + end_day - date);
			}
		}
		source.close();
		tdsource.close();
	}
	
	/**
	 * Adds plan titles for one grid row. Each plan is clipped to the row's days; a plan whose week
	 * is 0 spans its clipped days, while one with a weekday number shows only on that weekday's
	 * cell, if the cell lies in the plan's days. An exception skips only that plan.
	 */
	private static void drawWeek(Context con, LinearLayout[] weekparent, int start_day, int end_day, int start_date, int end_date, int row, int start_week, int week_start, int day_count){
		PlanDataSource source = new PlanDataSource(con);
		int color_res, color_sub_res;
		source.open();
		TagDataSource tag_source = new TagDataSource(con);
		tag_source.open();
		List<Plan> plans = source.getThisMonthPlans(start_date, end_date);
		for (int i = 0; i < plans.size(); i++) {
			try {
				Plan plan = plans.get(i);
				// Day parts come from the yyyymmdd dates; a plan starting before or ending after
				// the row is clipped to start_day or end_day.
				int plan_start = Integer.parseInt(String.valueOf(plan.getSdate()).substring(6, 8));
				if (plan.getSdate() < start_date)
					plan_start = start_day;
				int plan_end = Integer.parseInt(String.valueOf(plan.getEdate()).substring(6, 8));
				if (plan.getEdate() > end_date)
					plan_end = end_day;
				int plan_date = plan_start;
				LinearLayout week_parent = weekparent[plan_date];
				TextView week_title = new TextView(con);
				week_title.setTag("PLAN");
				week_title.setText(plan.getTitle());

				// No tag colors gives black on light grey; otherwise the text color comes from
				// color[0], and a background is set only when color[1] is below 19.
				int color[] = tag_source.getTagsColor(plan.getTag());
				if (color == null) {
					week_title.setTextColor(Color.BLACK);
					week_title.setBackgroundResource(R.color.lightgray);
				} else {
					color_res = ColorResource.getColor(color[0]);
					week_title.setTextColor(con.getResources().getColor(color_res));
					if (color[1] < 19) {
						color_sub_res = ColorResource.getDrawable(color[1]);
						week_title.setBackgroundResource(color_sub_res);
					}
				}
				
				week_title.setGravity(Gravity.CENTER);
				week_title.setHorizontallyScrolling(true);
				int week = plan.getWeek();
				int start_space = 0;
				if (start_day == 1) {
					start_space = start_week;
				}
				int end_space = 0;
				if (end_day == day_count) {
					end_space = 7 - ((start_week + day_count) % 7);
					if (end_space >= 7)
						end_space -= 7;
				}
				if (week == 0) {
					setPlan(con, week_parent, week_title, start_space, start_day, plan_start, end_day, plan_end, end_space, day_count,
							start_space + plan_start - start_day, plan_end - plan_start + 1,
							end_space + end_day - plan_end);
				} else {
					// Turns the weekday number into a day in this row, the inverse of plan_week in
					// drawMeasure. Example: week_start 0, week 3, a row of days 5 to 11 with no
					// blanks gives 3 - 0 - 0 - 1 = 2, so day 7.
					plan_date = week - week_start - start_space - 1;
					if (plan_date < 0)
						plan_date += 7;
					plan_date = start_day + plan_date;
					if ((plan_start <= plan_date) && (plan_date <= plan_end)) {
						setPlan(con, week_parent, week_title, start_space, start_day, plan_date, end_day, plan_date, end_space, day_count,
								start_space + plan_date - start_day, 1, end_space + end_day - plan_date);
					}
				}
			} catch (Exception e) {
				;
			}
		}
		source.close();
		tag_source.close();
	}
	
	/**
	 * Places one item spanning plan_start to plan_end, center columns wide, in a row's week
	 * container; first and last are the column widths before and after it. Example: an item on day
	 * 1 with 3 leading blanks makes a gap for days 1 to 0, which no item can fit.
	 */
	private static void setPlan(Context con, LinearLayout week_parent, View plan,
								int start_space, int start_day, int plan_start, int end_day, int plan_end, int end_space, int day_count,
								int first, int center, int last) {
		int space = findRestSpace(plan_start, plan_end, center);
		// No gap fits: a new full-width line gets a leading gap, the item and a trailing gap, each
		// weighted in columns, so one column is a seventh of the line.
		if (space < 0) {
			LinearLayout parent = new LinearLayout(con);
			parent.setOrientation(LinearLayout.HORIZONTAL);
			if (first > 0)
				setRestSpace(con, parent, rest_spaces, start_day, plan_start - 1, first);
			setPlanSpace(con, parent, plan, center);
			if (last > 0)
				setRestSpace(con, parent, rest_spaces, plan_end + 1, end_day, last);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			week_parent.addView(parent, lp);
		} else {
			// A gap fits: a new line is nested in the gap's layout, splitting its width into a gap
			// before, the item and a gap after, and the used gap is dropped. Blank cells before
			// day 1 count toward a gap starting on day 1, since its width includes them.
			RestSpace rest_space = rest_spaces.get(space);
			LinearLayout parent = new LinearLayout(con);
			parent.setOrientation(LinearLayout.HORIZONTAL);
			int first2 = plan_start - rest_space.start;
			if (rest_space.start == 1)
				first2 += start_space;
			if (first2 > 0)
				setRestSpace(con, parent, rest_spaces, rest_space.start, plan_start - 1, first2);
			setPlanSpace(con, parent, plan, center);
			int last2 = rest_space.end - plan_end;
			// When the gap reaches the month end, the blank cells after the last day are added.
			if (rest_space.end == day_count) {
				last2 += end_space;
			}
			if (last2 > 0)
				setRestSpace(con, parent, rest_spaces, plan_end + 1, rest_space.end, last2);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rest_space.layout.addView(parent, lp);
			rest_spaces.remove(space);
		}
        // Shortest gaps first, so findRestSpace takes the tightest fit and wide gaps stay open for
        // longer items.
        Collections.sort(rest_spaces, new Comparator<RestSpace>() {
            @Override
            public int compare(final RestSpace t1, final RestSpace t2) {
                return (t1.length - t2.length);
            }
        });
	}
	
	/**
	 * Index of the first gap whose day range holds the whole item, or -1.
	 */
	private static int findRestSpace(int plan_start, int plan_end, int center) {
		int space = -1;
		for (int i = 0; i < rest_spaces.size(); i++) {
			RestSpace rest_space = rest_spaces.get(i);
			if ((plan_start >= rest_space.start) && (plan_end <= rest_space.end)) {
				space = i;
				break;
			}
		}
		return space;
	}
	
	/**
	 * Adds an empty line weighted by length in columns and records its days as a free gap; the
	 * stored length counts days only, without blank cells.
	 */
	private static void setRestSpace(Context con, LinearLayout week_parent, List<RestSpace> rest_spaces, int start, int end, int length) {
		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, length);
		LinearLayout space = new LinearLayout(con);
		space.setOrientation(LinearLayout.HORIZONTAL);
		week_parent.addView(space, lp);
		RestSpace rest_space = new RestSpace();
		rest_space.start = start;
		rest_space.end = end;
		rest_space.length = end - start + 1;
		rest_space.layout = space;
		rest_spaces.add(rest_space);
	}

	/**
	 * Adds the item weighted by its column count and gives the line holding it 1 pixel of side
	 * padding.
	 */
	private static void setPlanSpace(Context con, LinearLayout space, View plan, int center) {
		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, center);
		space.addView(plan, lp);
		space.setPadding(1, 0, 1, 0);
	}
	
	/**
	 * Bitmaps are cached by type id, image path and rotation in a static list that is only added
	 * to, so a type given another photo or turn is loaded again. A null result is cached too, so
	 * a failed image is not retried.
	 */
	private static Bitmap getBitmap(Context con, Type type) {
		for (BitmapPool pool : bitmap_pools) {
			if (pool.type_id == type.getId() && type.getImagePath().equals(pool.image_path) && pool.rotate == type.getRotate()) {
				return pool.bitmap;
			}
		}
		// Not cached yet: load at half scale, retrying through MyStrage's backup path and saving a
		// path that loads into the type.
		Bitmap bm = Photo.get(con, Uri.parse(type.getImagePath()), 0.5f, type.getRotate());
		if (bm == null) {
			try {
				String path = new MyStrage().PathToUri(con, type.getImagePath(), type.getBackupPhoto());
				bm = Photo.get(con, Uri.parse(path), 0.5f, type.getRotate());
				if (bm != null) {
					type.setImagePath(path);
					TypeDataSource source = new TypeDataSource(con);
					source.open();
					source.update(type);
					source.close();
				}
			} catch (Exception e) {
				;
			}
		}
		BitmapPool pool = new BitmapPool();
		pool.type_id = type.getId();
		pool.image_path = type.getImagePath();
		pool.rotate = type.getRotate();
		pool.bitmap = bm;
		bitmap_pools.add(pool);
		return bm;
	}

	/**
	 * Maps a grid position to its text view id; row 0 column 0 and any position outside 0 to 6
	 * give textView00.
	 */
	static private int getDayId(int row, int col) {
		int id = R.id.textView00;
		switch (row){
		case 0:
			switch (col){
			case 1:
				id = R.id.textView01;
				break;
			case 2:
				id = R.id.textView02;
				break;
			case 3:
				id = R.id.textView03;
				break;
			case 4:
				id = R.id.textView04;
				break;
			case 5:
				id = R.id.textView05;
				break;
			case 6:
				id = R.id.textView06;
				break;
			}
			break;
		case 1:
			switch (col){
			case 0:
				id = R.id.textView10;
				break;
			case 1:
				id = R.id.textView11;
				break;
			case 2:
				id = R.id.textView12;
				break;
			case 3:
				id = R.id.textView13;
				break;
			case 4:
				id = R.id.textView14;
				break;
			case 5:
				id = R.id.textView15;
				break;
			case 6:
				id = R.id.textView16;
				break;
			}
			break;
		case 2:
			switch (col){
			case 0:
				id = R.id.textView20;
				break;
			case 1:
				id = R.id.textView21;
				break;
			case 2:
				id = R.id.textView22;
				break;
			case 3:
				id = R.id.textView23;
				break;
			case 4:
				id = R.id.textView24;
				break;
			case 5:
				id = R.id.textView25;
				break;
			case 6:
				id = R.id.textView26;
				break;
			}
			break;
		case 3:
			switch (col){
			case 0:
				id = R.id.textView30;
				break;
			case 1:
				id = R.id.textView31;
				break;
			case 2:
				id = R.id.textView32;
				break;
			case 3:
				id = R.id.textView33;
				break;
			case 4:
				id = R.id.textView34;
				break;
			case 5:
				id = R.id.textView35;
				break;
			case 6:
				id = R.id.textView36;
				break;
			}
			break;
		case 4:
			switch (col){
			case 0:
				id = R.id.textView40;
				break;
			case 1:
				id = R.id.textView41;
				break;
			case 2:
				id = R.id.textView42;
				break;
			case 3:
				id = R.id.textView43;
				break;
			case 4:
				id = R.id.textView44;
				break;
			case 5:
				id = R.id.textView45;
				break;
			case 6:
				id = R.id.textView46;
				break;
			}
			break;
		case 5:
			switch (col){
			case 0:
				id = R.id.textView50;
				break;
			case 1:
				id = R.id.textView51;
				break;
			case 2:
				id = R.id.textView52;
				break;
			case 3:
				id = R.id.textView53;
				break;
			case 4:
				id = R.id.textView54;
				break;
			case 5:
				id = R.id.textView55;
				break;
			case 6:
				id = R.id.textView56;
				break;
			}
			break;
		case 6:
			switch (col){
			case 0:
				id = R.id.textView60;
				break;
			case 1:
				id = R.id.textView61;
				break;
			case 2:
				id = R.id.textView62;
				break;
			case 3:
				id = R.id.textView63;
				break;
			case 4:
				id = R.id.textView64;
				break;
			case 5:
				id = R.id.textView65;
				break;
			case 6:
				id = R.id.textView66;
				break;
			}
			break;
		}
		return id;
	}

	/**
	 * Week container id for a grid row; row 1 and any value other than 2 to 6 give week1.
	 */
	static private int getWeekId(int row) {
		int id = R.id.week1;
		switch (row){
		case 2:
			id = R.id.week2;
			break;
		case 3:
			id = R.id.week3;
			break;
		case 4:
			id = R.id.week4;
			break;
		case 5:
			id = R.id.week5;
			break;
		case 6:
			id = R.id.week6;
			break;
		}
		return id;
	}
}
