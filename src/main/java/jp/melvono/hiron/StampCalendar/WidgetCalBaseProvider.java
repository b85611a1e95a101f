/*
 * Draws a calendar widget of one or more seven-day weeks. drawWidgetContents picks the first day,
 * then for each week lays out plan bars and icons with setWeekPlan and writes the seven date
 * headers with setDayPlan. Columns are numbered as the day-of-month of the week's first day plus 0
 * to 6, so a week that crosses a month end keeps counting past the last day. setPlan and setIcon
 * pack items into rows and share a list of free gaps (RestSpaceForWidget). findRestSpace searches
 * that list and setRestSpace adds to it, and the list is kept sorted by gap length so the first
 * match is the smallest gap that fits.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;
import jp.melvono.hiron.StampCalendar.database.TagDataSource;
import jp.melvono.hiron.StampCalendar.util.Holiday;
import jp.melvono.hiron.StampCalendar.util.MyPref;
import jp.melvono.hiron.StampCalendar.util.MyStrage;
import jp.melvono.hiron.StampCalendar.util.MyWeek;
import jp.melvono.hiron.StampCalendar.util.Photo;

public class WidgetCalBaseProvider extends AppWidgetProvider{
	public void drawWidgetContents(Context con,PendingIntent pi,RemoteViews views,AppWidgetManager appWidgetManager,int appWidgetId) {
		Calendar cal=Calendar.getInstance();
		views.removeAllViews(R.id.week_layout);
		int week_count=WidgetCalConfigure.loadWidgetWeekCount(con, appWidgetId);
		int todayViewId;
		// With several weeks, the first week is moved back to the configured week start and today
		// is marked in its column; a single week simply starts today.
		if(week_count>1){
			// setStartDate returns how many days today lies after the moved start, so 1 picks
			// dayView02, 6 picks dayView07 and 0 falls to dayView01.
			switch(setStartDate(con, cal)){
			case 1:todayViewId=R.id.dayView02;break;
			case 2:todayViewId=R.id.dayView03;break;
			case 3:todayViewId=R.id.dayView04;break;
			case 4:todayViewId=R.id.dayView05;break;
			case 5:todayViewId=R.id.dayView06;break;
			case 6:todayViewId=R.id.dayView07;break;
			default:todayViewId=R.id.dayView01;break;
			}
		}else{
			todayViewId=R.id.dayView01;
		}
		for(int i=0;i<week_count;i++) {
			RemoteViews week=new RemoteViews(con.getPackageName(), R.layout.widget_week);
			views.addView(R.id.week_layout,week);

			//今日の日付を設定
			if(i==0 && week_count>1){
				RemoteViews today=new RemoteViews(con.getPackageName(), R.layout.widget_today);
				views.addView(todayViewId,today);
			}

			// setWeekPlan reads cal but moves only its own copy, so it must run while cal still
			// points at the week's first day, before the headers advance it.
			setWeekPlan(con,cal,pi,week,R.id.week);
			
			// The flag carries a pending substitute holiday from one day to the next, seeded from
			// whether the first shown day is itself one.
			Boolean holiday=setDayPlan(con, cal, week, R.id.textView00,Holiday.isSubstituteHoliday(cal));
		 	cal.add(Calendar.DAY_OF_MONTH, 1);
		 	holiday=setDayPlan(con, cal, week, R.id.textView01,holiday);
		 	cal.add(Calendar.DAY_OF_MONTH, 1);
		 	holiday=setDayPlan(con, cal, week, R.id.textView02,holiday);
		 	cal.add(Calendar.DAY_OF_MONTH, 1);
		 	holiday=setDayPlan(con, cal, week, R.id.textView03,holiday);
		 	cal.add(Calendar.DAY_OF_MONTH, 1);
		 	holiday=setDayPlan(con, cal, week, R.id.textView04,holiday);
		 	cal.add(Calendar.DAY_OF_MONTH, 1);
		 	holiday=setDayPlan(con, cal, week, R.id.textView05,holiday);
		 	cal.add(Calendar.DAY_OF_MONTH, 1);
		 	holiday=setDayPlan(con, cal, week, R.id.textView06,holiday);
		 	// After seven steps cal rests on the next week's first day, ready for the next pass.
		 	cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		try{
			// Any exception from the update is ignored, and drawing ends here.
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}catch(Exception e){
			
		}
	}
	
	private int setStartDate(Context con,Calendar cal) {
		int start=MyPref.getWeekStart(con);
		int week=MyWeek.getMyCalendarWeek(cal);
		// Moves cal back to the configured week start: start 1 and week 3 give -2, so cal goes
		// back two days and 2 is returned; start 5 and week 2 give 3, which becomes -4.
		int add_date=start-week;
		if(add_date>0)add_date-=7;
		cal.add(Calendar.DATE,add_date);
		return -add_date;
	}

	private Boolean setDayPlan(Context con,Calendar cal,RemoteViews week,int top_viewId,Boolean holiday){
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		int dateWeek = cal.get(Calendar.DAY_OF_WEEK);
		String dateStr=String.valueOf(month)+"/"+String.valueOf(day);

		// Sundays are red, Saturdays blue and other days black, with a weekday mark in parentheses
		// after "month/day".
		if(dateWeek==Calendar.SUNDAY){
			dateStr+="(\u65e5)";
			week.setTextColor(top_viewId, Color.RED);
		}else if(dateWeek==Calendar.MONDAY){
			dateStr+="(\u6708)";
			week.setTextColor(top_viewId, Color.BLACK);
		}else if(dateWeek==Calendar.TUESDAY){
			dateStr+="(\u706b)";
			week.setTextColor(top_viewId, Color.BLACK);
		}else if(dateWeek==Calendar.WEDNESDAY){
			dateStr+="(\u6c34)";
			week.setTextColor(top_viewId, Color.BLACK);
		}else if(dateWeek==Calendar.THURSDAY){
			dateStr+="(\u6728)";
			week.setTextColor(top_viewId, Color.BLACK);
		}else if(dateWeek==Calendar.FRIDAY){
			dateStr+="(\u91d1)";
			week.setTextColor(top_viewId, Color.BLACK);
		}else if(dateWeek==Calendar.SATURDAY){
			dateStr+="(\u571f)";
			week.setTextColor(top_viewId, Color.BLUE);
		}

		// A holiday on a Sunday sets the flag, and the next day that is not a holiday is then
		// coloured red and clears it; a holiday on another weekday passes the flag on unchanged,
		// so the substitute day moves past consecutive holidays.
		if(Holiday.isHoliday(year, month, day)!=null){
			week.setTextColor(top_viewId, Color.RED);
			if(dateWeek==Calendar.SUNDAY){
				holiday=true;
			}
		}else{
			if(holiday){
				week.setTextColor(top_viewId, Color.RED);
				holiday=false;
			}
		}
		week.setTextViewText(top_viewId,dateStr);
		return holiday;
	}
	
	private void setWeekPlan(Context con,Calendar cal,PendingIntent pi,RemoteViews week,int week_id){
		int maxDay = cal.getActualMaximum(Calendar.DATE);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		// Dates are compared as yyyyMMdd integers, whose numeric order matches date order; sdate
		// and edate bound the week.
		int sdate=Integer.parseInt(String.format("%4d%02d%02d", year,month, day));

		int dateWeek = cal.get(Calendar.DAY_OF_WEEK);
		// Gives a Monday-based index, Monday 0 to Sunday 6: Sunday gives 1-2=-1, which becomes 6.
		int myWeek = dateWeek - Calendar.MONDAY;
		if (myWeek < 0) {
			myWeek += 7;
		}

		Calendar last=Calendar.getInstance();
		last.set(year, month-1, day);
		last.add(Calendar.DATE, 6);

		int eyear = last.get(Calendar.YEAR);
		int emonth = last.get(Calendar.MONTH) + 1;
		int eday = last.get(Calendar.DATE);
		int edate = Integer.parseInt(String.format("%4d%02d%02d", eyear,emonth, eday));
		// Columns run from day to day+6 and may pass maxDay, so column k is day+k.
		int last_day=day+6;

		List<RestSpaceForWidget> space=new ArrayList<RestSpaceForWidget>();

		PlanDataSource p=new PlanDataSource(con);
		p.open();
		List<Plan> monthPlans=p.getThisMonthPlans(sdate, edate);
		for (int i = 0; i < monthPlans.size(); i++) {
			Plan pl = monthPlans.get(i);
			// Day-of-month is read from characters 6-8 of yyyyMMdd. A plan that starts before the
			// week is clamped to the first column, and a smaller day belongs to the next month, so
			// maxDay is added: with day 29 and maxDay 31, the 2nd becomes 33, which is column 4.
			int start_date=Integer.parseInt(String.valueOf(pl.getSdate()).substring(6, 8));
			if(pl.getSdate()<sdate){
				start_date=day;
			}else if(start_date<day){
				start_date+=maxDay;
			}
			
			// The end is treated the same way, clamped to the last column when the plan runs past
			// the week.
			int end_date=Integer.parseInt(String.valueOf(pl.getEdate()).substring(6, 8));
			if(pl.getEdate()>edate){
				end_date=last_day;
			}else if(end_date<day){
				end_date+=maxDay;
			}
			int pWeek=pl.getWeek();
			// Week 0 is a continuous span: day 29, start 30 and end 31 give first 1, center 2 and
			// last 35-31=4, seven columns in all.
			if(pWeek==0){
					setPlan(con, pi, week, week_id, pl, space, day,start_date, last_day, end_date, start_date-day, end_date-start_date+1, last_day-end_date);
			}else{
				// Otherwise the plan repeats on one weekday and is drawn as one cell if that date
				// lies in its range: pWeek 1 in a week starting Wednesday (myWeek 2) gives -2+7=5,
				// the sixth column, a Monday.
				int offset=pWeek-myWeek-1;
				if(offset<0)offset+=7;
				int s_date=day+offset;
				if(start_date<=s_date&&s_date<=end_date){
					setPlan(con, pi, week, week_id, pl, space, day,s_date, last_day, s_date, s_date-day, 1, last_day-s_date);
				}
			}
		}
		
		// Rewinds last to the week's first day for the per-day icon pass.
		last.add(Calendar.DATE,-6);

		for(int i=0;i<7;i++){
			String yyyyMMdd=String.format("%4d%02d%02d",last.get(Calendar.YEAR),(last.get(Calendar.MONTH)+1),last.get(Calendar.DATE));
			int date=day+i;
			int wk=MyWeek.getMySpinnerWeek(last);
			// Icons are paired: the first of a pair inflates a fresh cell into icon1, the second
			// fills icon2, and each full pair is then placed in column i as a one-column item.
			List<Plan> icons=p.getTodaysIcons(Integer.parseInt(yyyyMMdd), wk);
			RemoteViews plan_icon=null;
			int count=0;
			for(int j=0;j<icons.size();j++){
				Plan pl=icons.get(j);
				int layout_id;
				if(count==0){
					plan_icon=new RemoteViews(con.getPackageName(), R.layout.widget_plan_icon);
					layout_id=R.id.icon1;
				}else{
					layout_id=R.id.icon2;
					plan_icon.setViewVisibility(R.id.icon2,View.VISIBLE);
				}

				//画像をセット
				if(pl.getImage()>=0){
					plan_icon.setImageViewResource(layout_id,Plan.item_image[pl.getImage()]);
				}else{
					// If the picture cannot be loaded, a path is built from the photo and backup
					// photo. If that one loads, it is written back to the plan and saved for
					// non-measure plans only. Errors here are ignored.
					if(pl.getImagePath()!=null){
						Bitmap b = Photo.get(con, Uri.parse(pl.getImagePath()),1.5f,pl.getRotate());
						if(b==null){
							try{
								String path=new MyStrage().PathToUri(con,pl.getPhoto(),pl.getBackupPhoto());
								b=Photo.get(con,Uri.parse(path),1.5f,pl.getRotate());
								if(b!=null){
									pl.setPhoto(path);
									if(!pl.isMeasure()){
										PlanDataSource psource=new PlanDataSource(con);
										psource.open();
										psource.updatePlan(pl);
										psource.close();
									}
								}
							}catch(Exception e){}
						}
						if(b!=null){
							plan_icon.setImageViewBitmap(layout_id,b);
						}
					}
				}
				
				if(count==0){
					count=1;
				}else{
					setIcon(con, pi, week, week_id, plan_icon, space, day, date, last_day, date, i, 1, 6-i);
					count=0;
				}
			}
			// An odd last icon is placed alone with only icon1 filled.
			if(count==1){
				setIcon(con, pi, week,week_id, plan_icon, space, day, date, last_day,date, i, 1,6-i);					
			}
			last.add(Calendar.DATE,1);
		}
		p.close();
		space.clear();
	}

	private static void setIcon(Context con,PendingIntent pi,RemoteViews week,int week_id,RemoteViews widget_plan_icon,List<RestSpaceForWidget> rest_spaces,
			int start_day,int plan_start,int end_day,int plan_end,int first,int center,int last){
		// Looks for a free gap from earlier rows that covers the column; if there is none, a new
		// row is started.
		int index=findRestSpace(rest_spaces,plan_start,plan_end);
		if(index<0){
			RemoteViews plan_base=new RemoteViews(con.getPackageName(), R.layout.widget_plan_base);
			// In a new row, the columns before and after the item become filler gaps that later
			// items can use.
			if(first>0)setRestSpace(con, plan_base, R.id.base, rest_spaces, start_day,plan_start-1, first);
			plan_base.addView(R.id.base, widget_plan_icon);
			if(last>0)setRestSpace(con, plan_base, R.id.base, rest_spaces, plan_end+1, end_day,last);
			week.addView(week_id, plan_base);
		}else{
			RestSpaceForWidget rsp=rest_spaces.get(index);
			// first is plan_start-start_day, so this is plan_start-rsp.start, the gap's part left
			// of the item; the right part below is rsp.end-plan_end. A gap 30..33 and an item at
			// 31 leave gaps 30..30 (length 1) and 32..33 (length 2).
			int length=first-rsp.start+start_day;
			if(length>0){
				setRestSpace(con,rsp.view, rsp.layout_id, rest_spaces, rsp.start,plan_start-1, length);
			}
			rsp.view.addView(rsp.layout_id,widget_plan_icon);
			length=last-end_day+rsp.end;
			if(length>0){
				setRestSpace(con,rsp.view, rsp.layout_id, rest_spaces, plan_end+1, rsp.end,length);
			}
			// The used gap is dropped, and its leftover pieces were added as new gaps above.
			rest_spaces.remove(index);
		}
		if(rest_spaces.size()>1){
			// Sorting by length makes findRestSpace's first match the narrowest gap that fits.
			Collections.sort(rest_spaces, new Comparator<RestSpaceForWidget>(){
				@Override
				public int compare(RestSpaceForWidget c1, RestSpaceForWidget c2) {
					return c1.length-c2.length;
				}
			});
		}
	}
	
	/**
	 * Packs a plan bar the same way setIcon packs icons, except that the item is a titled bar
	 * center columns wide built by setPlanSpace.
	 */
	private static void setPlan(Context con,PendingIntent pi,RemoteViews week,int week_id,Plan pl,List<RestSpaceForWidget> space,int start_day,int start_date,int end_day,int end_date,int first,int center,int last){
		int index=findRestSpace(space,start_date,end_date);
		if(index<0){										//必要な部分の空きスペースなし
			RemoteViews plan_base=new RemoteViews(con.getPackageName(), R.layout.widget_plan_base);
			if(first>0)setRestSpace(con, plan_base, R.id.base, space, start_day,start_date-1, first);
			setPlanSpace(con, plan_base, R.id.base, pi, week, week_id, pl, center);
			if(last>0)setRestSpace(con, plan_base, R.id.base, space, end_date+1, end_day,last);
			week.addView(week_id, plan_base);
		}else{
			RestSpaceForWidget rsp=space.get(index);
			int length=first-rsp.start+start_day;
			if(length>0){
				setRestSpace(con,rsp.view, rsp.layout_id, space, rsp.start,start_date-1, length);
			}
			// Inside a gap the bar is nested into the gap's own layout rather than directly into
			// the week.
			setPlanSpace(con,rsp.view, rsp.layout_id, pi, rsp.view, rsp.layout_id,pl, center);
			length=last-end_day+rsp.end;
			if(length>0){
				setRestSpace(con,rsp.view, rsp.layout_id, space, end_date+1, rsp.end,length);
			}
			space.remove(index);
		}
		if(space.size()>1){
			Collections.sort(space, new Comparator<RestSpaceForWidget>(){
				public int compare(RestSpaceForWidget c1, RestSpaceForWidget c2) {
					return c1.length-c2.length;
				}
			});
		}
	}
	
	/**
	 * Scans in list order and returns -1 when no gap contains start..end.
	 */
	private static int findRestSpace(List<RestSpaceForWidget> space,int start,int end){
		for(int i=0;i<space.size();i++){
			RestSpaceForWidget rsp=space.get(i);
			if(start>=rsp.start && end<=rsp.end)return i;
		}
		return -1;
	}

	/**
	 * Records a free gap start..end and inflates a horizontal container whose width matches length
	 * 2 to 6, with any other length using the one-column layout; later items that fit are nested
	 * into its R.id.layout.
	 */
	private static void setRestSpace(Context con,RemoteViews nest,int nest_id,List<RestSpaceForWidget> space,int start,int end,int length){
		RestSpaceForWidget rsp=new RestSpaceForWidget();
		rsp.start=start;
		rsp.end=end;
		rsp.length=length;
		rsp.layout_id=R.id.layout;

		int resource=R.layout.widget_plan_horizontal1;
		if(length==2){
			resource=R.layout.widget_plan_horizontal2;
		}else if(length==3){
			resource=R.layout.widget_plan_horizontal3;
		}else if(length==4){
			resource=R.layout.widget_plan_horizontal4;
		}else if(length==5){
			resource=R.layout.widget_plan_horizontal5;
		}else if(length==6){
			resource=R.layout.widget_plan_horizontal6;
		}
		RemoteViews views=new RemoteViews(con.getPackageName(), resource);
		nest.addView(nest_id, views);
		space.add(rsp);
		rsp.view=views;
	}

	/**
	 * A positive tag with colors takes its background layout from tag_colors[1] and its text color from
	 * tag_colors[0]; otherwise the plain center layout with black text is used.
	 */
	private static void setPlanSpace(Context con, RemoteViews nest,int nest_id,PendingIntent pi, RemoteViews week,int week_id,Plan pl, int length) {
		// Opened for the tag colour lookup and closed once the title view is built.
		TagDataSource tagset=new TagDataSource(con);
		tagset.open();
		
		int nest2_resouce=R.layout.widget_plan_textview_center;
		int font_color=Color.BLACK;
		
		// The outer view's width follows the column count through getPlanView.
		RemoteViews plan=getPlanView(con, length);
		nest.addView(nest_id, plan);

		if(pl.getTag()>0){
			int[] tag_colors=tagset.getTagsColor(pl.getTag());
			if(tag_colors!=null){
				nest2_resouce=ColorResource.getPlanCenterLayout(tag_colors[1]);
				font_color=con.getResources().getColor(ColorResource.getColor(tag_colors[0]));
			}
		}
		
		RemoteViews nest2=new RemoteViews(con.getPackageName(), nest2_resouce);
		nest2.setTextColor(R.id.textview, font_color);
		nest2.setTextViewText(R.id.textview,pl.getTitle());
		plan.addView(R.id.planview,nest2);
		tagset.close();
	}
	
	/**
	 * Picks the vertical layout for 2 to 6 columns; any other length uses the one-column layout.
	 */
	private static RemoteViews getPlanView(Context con,int length){
		int resource=R.layout.widget_plan_vertical1;
		if(length==2){
			resource=R.layout.widget_plan_vertical2;
		}else if(length==3){
			resource=R.layout.widget_plan_vertical3;
		}else if(length==4){
			resource=R.layout.widget_plan_vertical4;
		}else if(length==5){
			resource=R.layout.widget_plan_vertical5;
		}else if(length==6){
			resource=R.layout.widget_plan_vertical6;
		}
		return new RemoteViews(con.getPackageName(),resource);
	}
}
