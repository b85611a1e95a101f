/*
 * Turns a Plan into the text of one INSERT INTO plan statement ending in ";\n", or returns null
 * for a null plan.
 */
package jp.melvono.hiron.StampCalendar.util;

import android.database.DatabaseUtils;

import jp.melvono.hiron.StampCalendar.database.Plan;

public class MakeSQLContents {

	public String makeSQL_Plan(Plan plan) {
		
		if (plan == null) {
			return null;
		}
		String strSql = "INSERT INTO plan (title, sdate, edate, week, stime, etime, weight, ref, place, memo, notify, notify_id) values (%s, %d, %d, %d, \"%s\", \"%s\", %d, \"%s\", %s, %s,-1, -1);\n"; 
		// sqlEscapeString adds its own quotes around title, place and memo, so their %s has none.
		// stime, etime and ref go inside double quotes as they are. notify and notify_id are
		// always written as -1.
		strSql = String.format(strSql, DatabaseUtils.sqlEscapeString(plan.getTitle()), plan.getSdate(), plan.getEdate(), plan.getWeek(), plan.getStime(), plan.getEtime(), plan.getWeight(), plan.getRef(), DatabaseUtils.sqlEscapeString(plan.getPlace()), DatabaseUtils.sqlEscapeString(plan.getMemo()));
		
		return strSql;
	}
	
}
