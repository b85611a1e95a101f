/*
 * Reads and writes rows of the SQLite "plan" table and turns them into Plan objects or display
 * maps. A caller builds the source, calls open() to get the writable database, runs queries, then
 * calls close(). Each query builds its SQL, walks a Cursor from first row to past-last, converts
 * each row with cursorToPlan and closes the cursor. Most query methods return null when the Cursor
 * itself is null. searchPlans also opens a TagDataSource for the length of the search to look up
 * tag colours.
 */
package jp.melvono.hiron.StampCalendar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvono.hiron.StampCalendar.R;
import jp.melvono.hiron.StampCalendar.util.DatePlanDBFormat;

public class PlanDataSource  {

    /**
     * Null until open() or addBackupColumn() runs; every query method uses it directly, so one of
     * those must be called first.
     */
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * cursorToPlan reads by position, so this array, and the table's own column order for the
     * "select *" queries, must match the indexes 0 to 18 used there.
     */
    private String[] allColumns = {
    		"_id",
    		"title",
    		"sdate",
    		"edate",
    		"week",
    		"stime",
    		"etime",
    		"person",
    		"tag",
    		"notify",
    		"ref",
    		"weight",
    		"notify_id",
    		"place",
    		"memo",
    		"image_no",
    		"image_path",
    		"rotate",
			"backup_photo" };

    /**
     * Kept for searchPlans, which needs it to open a TagDataSource and to read the weekday names
     * from resources.
     */
    Context _con;
    
    
	public PlanDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
		_con = context;
	}

	public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	}

	public void close() {
		// Closing the helper also closes the database it handed out; open() must be called again
		// before further queries.
		dbHelper.close();
	}


	public void checkNullColumn() {
		dbHelper.checkNullColumn(database, "plan");
	}
	
	public void addBackupColumn() {
		// Opens the database itself, so this can run without a prior open().
		database = dbHelper.getWritableDatabase();
	   	dbHelper.addPlanBackupColumn(database);
	}

    /**
     * Returns every plan ordered by _id, or an empty list when the table has no rows.
     */
    public List<Plan> getAllPlans() {
    	List<Plan> plans = new ArrayList<Plan>();
    	Cursor cursor = database.query("plan", allColumns, null, null, null, null, "_id");
    	if (cursor == null) return null;
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		Plan plan = cursorToPlan(cursor);
    		plans.add(plan);
    		cursor.moveToNext();
    	}
    	cursor.close();
    	return plans;
    }

    /**
     * Builds a list of the values of one column: the given plan's value first (or "" when plan_id
     * is 0 or less), then the other distinct non-empty values. Example: plan 5 has place "Tokyo"
     * and other plans have "Osaka", "Tokyo" and "", so getString(5, "place") gives ["Tokyo",
     * "Osaka"].
     */
    public List<String> getString(int plan_id, String column) {
    	List<String> strs = new ArrayList<String>();
    	String currentValue="";
    	Cursor cursor;

    	// If no row has this _id, the loop adds nothing and currentValue stays "", so the list
    	// starts with another value.
    	if (plan_id > 0) {
    		String sql = "select " + column + " from plan where  _id = " + plan_id; 
    		cursor = database.rawQuery(sql, null);
	    	if (cursor == null) return null;
	    	cursor.moveToFirst();
	    	while (!cursor.isAfterLast()) {
	    		currentValue = cursor.getString(0);
				strs.add(currentValue);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
    	} else {
    		strs.add("");
    	}
    	
		// Excluding currentValue keeps the first entry from appearing twice. The <> comparison also
		// drops NULL values, and "group by" collapses duplicates to one row per value.
		String sql = "select " + column + " from plan where  " 
									+ column + " <> " + DatabaseUtils.sqlEscapeString(currentValue) 
									+ " group by " + column + " order by _id desc ";
		cursor = database.rawQuery(sql, null);
    	if (cursor == null) return null;
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		String str = cursor.getString(0);
    		// When currentValue is non-empty, empty strings pass the SQL filter, so they are skipped
    		// here.
    		if (str.length() > 0) strs.add(str);
    		cursor.moveToNext();
    	}
    	cursor.close();

    	return strs;
    }    
	
	
    /**
     * Inserts every field except _id, then reads the row back by the row id that insert returns,
     * so the returned Plan carries the generated _id.
     */
    public Plan createPlan(Plan plan) {
    	ContentValues values = new ContentValues();
        values.put("title", plan.getTitle());
        values.put("sdate", plan.getSdate());
        values.put("edate", plan.getEdate());
        values.put("week", plan.getWeek());
        values.put("stime", plan.getStime());
        values.put("etime", plan.getEtime());
        values.put("person", plan.getPerson());
        values.put("tag", plan.getTag());
        values.put("notify", plan.getNotify());
        values.put("notify_id", plan.getNotifyId());
        values.put("ref", plan.getRef());
        values.put("weight", plan.getWeight());
        values.put("place", plan.getPlace());
        values.put("memo", plan.getMemo());
        values.put("image_no", plan.getImage());
        values.put("image_path", plan.getImagePath());
        values.put("rotate", plan.getRotate());
        values.put("backup_photo", plan.getBackupPhoto());
        long insertId = database.insert("plan", null, values);
    	Cursor cursor = database.query("plan", allColumns, "_id = " + insertId, null, null, null, null);
    	if (cursor == null) return null;
    	cursor.moveToFirst();
    	Plan new_plan = cursorToPlan(cursor);
    	cursor.close();
    	return new_plan;
    }

    
    
    /**
     * Overwrites every column except _id on the row whose _id equals the plan's id; a plan with no
     * matching row changes nothing.
     */
    public void updatePlan(Plan plan) {

        ContentValues values = new ContentValues();

        values.put("title", plan.getTitle());
        values.put("sdate", plan.getSdate());
        values.put("edate", plan.getEdate());
        values.put("week", plan.getWeek());
        values.put("stime", plan.getStime());
        values.put("etime", plan.getEtime());
        values.put("person", plan.getPerson());
        values.put("tag", plan.getTag());
        values.put("notify", plan.getNotify());
        values.put("notify_id", plan.getNotifyId());
        values.put("ref", plan.getRef());
        values.put("weight", plan.getWeight());
        values.put("place", plan.getPlace());
        values.put("memo", plan.getMemo());
        values.put("image_no", plan.getImage());
        values.put("image_path", plan.getImagePath());
        values.put("rotate", plan.getRotate());
        values.put("backup_photo", plan.getBackupPhoto());

        String[] id = new String[1];
        id[0] = String.valueOf(plan.getId());

        database.update("plan", values, "_id = ?", id);        
    }


    
    /**
     * Sets person to 0 on every plan that refers to person_id.
     */
    public void resetPerson(int person_id) {
        ContentValues values = new ContentValues();

        values.put("person", 0);

        String[] id = new String[1];
        id[0] = String.valueOf(person_id);

        database.update("plan", values, "person = ?", id);        
    }


    /**
     * Sets tag to 0 on every plan that refers to tag_id; searchPlans only looks up colours for tag
     * values above 0, so these plans then show with no tag colour.
     */
    public void resetTag(int tag_id) {
        ContentValues values = new ContentValues();

        values.put("tag", 0);

        String[] id = new String[1];
        id[0] = String.valueOf(tag_id);

        database.update("plan", values, "tag = ?", id);        
    }

    
    /**
     * Runs each statement in order and collects one Plan per statement, read from the row with the
     * highest _id after that statement ran.
     */
    public ArrayList<Plan> execSQL(List<String> sqlList) {
    	ArrayList<Plan> newPlanList = new ArrayList<Plan>();
    	for(int i=0; i<sqlList.size();i++) {
    		// 一応 rawQuery で発行 (ここで感知するだけｗ)
        	Cursor cursor = database.rawQuery(sqlList.get(i), null);
        	if (cursor == null) return null;
        	// Moving the cursor is what makes SQLite execute the statement; without it the
        	// statement would not take effect.
        	cursor.moveToFirst();
    		cursor.close();

    		// rawQuery では Plan を返さないので、最大の id を持つ Plan を取り直す
    		Cursor cursor2 = database.rawQuery("select * from plan where _id = (select max(_id) from plan)", null);
        	cursor2.moveToFirst();
    		newPlanList.add(cursorToPlan(cursor2));
    		cursor2.close();
    	}
    	return newPlanList;
    }

    
    /**
     * _id is unique, so the list holds at most one plan; it is empty when the id does not exist.
     */
    public List<Plan> getPlans(int plan_id) {
    	List<Plan> plans = new ArrayList<Plan>();

    	String sql = "select * from plan where _id = " + plan_id;
    	
        Cursor cursor = database.rawQuery(sql, null);
    	if (cursor == null) return null;

    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		Plan plan = cursorToPlan(cursor);
    		plans.add(plan);
    		cursor.moveToNext();
    	}
    	cursor.close();

    	return plans;
    }

    
    
    /**
     * Returns null instead of an empty result when no row has this id.
     */
    public Plan getPlan(int plan_id) {
    	String sql = "select * from plan where _id = " + plan_id;
    	
    	Cursor cursor = database.rawQuery(sql, null);
    	if (cursor == null) return null;

    	cursor.moveToFirst();
    	if (!cursor.isAfterLast()) {
    		Plan planRet = cursorToPlan(cursor);
    		cursor.close();
    		return planRet;
    	} else {
    		cursor.close();
    		return null;
    	}
    	
    }


    
    /**
     * Returns the first plan whose notify_id matches, or null when none matches; any exception
     * while reading is swallowed and also gives null.
     */
    public Plan getNotify(int notify_id) {
    	Cursor cursor;
    	String sql = "select * from plan where notify_id = " + notify_id;
    	cursor = database.rawQuery(sql, null);
    	try {
        	cursor.moveToFirst();
	    	if (cursor.isAfterLast()) {
	    		if (cursor != null) cursor.close();
	    		return null;
	    	} else {
	    		Plan plan = cursorToPlan(cursor);
	    		cursor.close();
	    		return plan;
	    	}
    	} catch (Exception e) {
    	}
    	return null;
    }

    
    
    /**
     * A plan matches when the day lies between sdate and edate inclusive and its week is either 0
     * (any weekday) or equal to the given weekday number. Results come sorted by start time.
     */
    public List<Plan> getTodaysPlans(int yymmdd, int week) {
    	List<Plan> plans = new ArrayList<Plan>();
    	String sql = 
        		"select * from plan where " +
        		"sdate <= " + yymmdd +
        		" and edate >= " + yymmdd +
        		" and ( week = 0 or week = " + week + " ) " +
        		" order by stime";
    	Cursor cursor = database.rawQuery(sql, null);
    	if (cursor == null) return null;

    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		Plan plan = cursorToPlan(cursor);
    		plans.add(plan);
    		cursor.moveToNext();
    	}
    	cursor.close();

    	return plans;
    }


    

    /**
     * Same day and weekday test as getTodaysPlans, but keeps only plans with image_no above -2 and
     * applies no ordering; getThisMonthPlans takes the image_no = -2 plans instead, so the two
     * split the plans between them.
     */
    public List<Plan> getTodaysIcons(int yymmdd, int week) {
    	List<Plan> plans = new ArrayList<Plan>();
    	String sql = 
        		"select * from plan where " +
        		"image_no > -2 and " + 
        		"sdate <= " + yymmdd +
        		" and edate >= " + yymmdd +
        		" and ( week = 0 or week = " + week + " ) ";

    	Cursor cursor = database.rawQuery(sql, null);
    	if (cursor == null) return null;

    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		Plan plan = cursorToPlan(cursor);
    		plans.add(plan);
    		cursor.moveToNext();
    	}
    	cursor.close();

    	return plans;
    }
    

    
    /**
     * Overlap test: a plan counts if it starts on or before the range end and ends on or after the
     * range start, so a plan that begins before the range and ends inside it is included. Heavier
     * weights come first, then earlier start dates.
     */
    public List<Plan> getThisMonthPlans(int st_yymmdd, int ed_yymmdd) {
    	List<Plan> plans = new ArrayList<Plan>();
    	String sql = 
        		"select * from plan where " +
        		"sdate <= " + ed_yymmdd +
        		" and edate >= " + st_yymmdd +
        		" and image_no = -2" +
           		" order by weight desc,sdate asc ";
    	
    	Cursor cursor = database.rawQuery(sql, null);
    	if (cursor == null) return null;

    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		Plan plan = cursorToPlan(cursor);
    		plans.add(plan);
    		cursor.moveToNext();
    	}
    	cursor.close();
    
    	return plans;
    }


    
    /**
     * Plans with a negative notify_id are left out.
     */
    public List<Plan> getNotifyPlans() {
    	List<Plan> plans = new ArrayList<Plan>();
    	String sql = 
        		"select * from plan where " +
                "notify_id >= 0";
    	
    	Cursor cursor = database.rawQuery(sql, null);
    	if (cursor == null) return null;
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		Plan plan = cursorToPlan(cursor);
    		plans.add(plan);
    		cursor.moveToNext();
    	}
    	cursor.close();
    	return plans;
    }
    
    
    
    /**
     * Each given criterion is joined with "and"; sdate keeps plans starting on or before it and
     * edate keeps plans ending on or after it, so giving both finds plans that span the whole
     * range. Each result is a map with keys id, date, time, title, color and backcolor.
     */
    public List<Map<String, String>> searchPlans(String word, int tag, int sdate, int edate) {
    	List<Map<String, String>> plans = new ArrayList<Map<String, String>>();
    	List<String> conditions = new ArrayList<String>();
    	
    	// 件名はあいまい検索
    	if (word.length()>0) conditions.add("title like '%" + word.replaceAll("'", "''") + "%'");
    	
    	if (tag > 0) conditions.add("tag = " + tag);

    	if (sdate > 0) {
    		conditions.add("sdate <= " + sdate);
    	}
    	if (edate > 0) {
    		conditions.add("edate >= " + edate);
    	}

    	// no search conditions: return an empty result
    	if (conditions.size() == 0) return plans;

    	String sql =  "select * from plan where " + conditions.get(0);
    	for (int i=1;i< conditions.size(); i++) {
    		sql += " and " + conditions.get(i);
    	}
    	sql += " order by sdate,stime";
    	
    	Cursor cursor = database.rawQuery(sql, null);
    	if (cursor == null) return null;
    	
    	
    	TagDataSource tagData = new TagDataSource(_con);
    	tagData.open();
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		Map<String, String> plan = new HashMap<String, String>();
    		Plan p = cursorToPlan(cursor);
    		plan.put("id", String.valueOf(p.getId()));

    		String str = DatePlanDBFormat.getStartDate(p);
			// A single-day plan shows only its start date; a range joins both dates with a wave
			// dash and adds the weekday name when week is above 0.
			if (p.getSdate() != p.getEdate()) {
				str += "\u301c" + DatePlanDBFormat.getEndDate(p);
				if (p.getWeek() > 0) {
					str += "(" + _con.getResources().getStringArray(R.array.Week)[p.getWeek()] + ")";
				}
			}
    		plan.put("date",  str);
    		// A plan with an empty start time gets an empty "time" entry.
    		if (p.getStime().length() > 0)  {
    			plan.put("time",  p.getStime() + "\u301c" + p.getEtime());
    		} else {
    			plan.put("time",  "");
    		}
    		plan.put("title", p.getTitle());
    		// -1 stands for "no colour" when the plan has no tag.
    		int[] col = {-1,-1};
    		if (p.getTag() > 0) col = tagData.getTagsColor(p.getTag());
    		plan.put("color", String.valueOf(col[0]));
    		plan.put("backcolor", String.valueOf(col[1]));
    		plans.add(plan);
    		cursor.moveToNext();
    	}
    	tagData.close();
    	cursor.close();
    	return plans;
    }
    
    
    public void deletePlan(long id) {
    	database.delete("plan", "_id = " + id, null);
    }

    
    
	/**
	 * Returns the largest notify_id in the table, or -1 only when the cursor is null or has no
	 * row.
	 */
	public int getMaxNotifyId() {
    	int notifyId=-1;
		Cursor cursor = database.rawQuery("select max(notify_id) from plan", null);
    	if (cursor == null) return notifyId;
    	if (cursor.moveToLast()) {
    		notifyId = cursor.getInt(0);
    	}
    	cursor.close();
    	return notifyId;
	}
	
	
	
	
    /**
     * Turns the current cursor row into a Plan, reading columns by index in the order of
     * allColumns; the cursor must already be on a row.
     */
    private Plan cursorToPlan(Cursor cursor) {
    	Plan plan = new Plan();
    	plan.setId(cursor.getInt(0));
    	plan.setTitle(cursor.getString(1));
    	plan.setSdate(cursor.getInt(2));
    	plan.setEdate(cursor.getInt(3));
    	plan.setWeek(cursor.getInt(4));
    	plan.setStime(cursor.getString(5));
    	plan.setEtime(cursor.getString(6));
    	plan.setPerson(cursor.getInt(7));
    	plan.setTag(cursor.getInt(8));
    	plan.setNotify(cursor.getInt(9));
    	plan.setRef(cursor.getString(10));
    	plan.setWeight(cursor.getInt(11));
    	plan.setNotifyId(cursor.getInt(12));
    	plan.setPlace(cursor.getString(13));
    	plan.setMemo(cursor.getString(14));
    	plan.setImage(cursor.getInt(15));
    	plan.setImagePath(cursor.getString(16));
    	plan.setRotate(cursor.getInt(17));
    	plan.setBackupPhoto(cursor.getString(18));
    	return plan;
    }
}
