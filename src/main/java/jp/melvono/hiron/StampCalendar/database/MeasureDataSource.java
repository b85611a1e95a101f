/*
 * Wraps the measure table of an SQLite database and maps its rows to Measure objects. open()
 * stores a writable database from MySQLiteHelper in a shared field, and every query, insert,
 * update and delete below uses that field, so open() must run before them. Rows become Measure
 * objects through cursorToValue, which reads columns by position. The summary methods return
 * counts and totals as maps of strings. The helper-delegating methods add or check columns on the
 * same table.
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

public class MeasureDataSource {
	/**
	 * Set by open() and by addBackupColumn(); it stays null until one of them has run, so calling
	 * any other method first fails.
	 */
	private SQLiteDatabase			database;
	private MySQLiteHelper	dbHelper;
	/**
	 * The order matters: cursorToValue reads index 0 as _id, 1 as type, and so on up to 13 as
	 * backup_photo. Queries that use "select *" depend on the table's own column order lining up
	 * with these positions.
	 */
	private String[] allColumns = {
		"_id",
		"type",
		"date",
		"stime",
		"time",
		"edate",
		"etime",
		"number1",
		"number2",
		"photo",
		"rotate",
		"memo",
		"real",
		"backup_photo",
	};

	public MeasureDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes through the helper; the database field keeps pointing at the closed connection until
	 * open() is called again.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Like addMeasureRealColumn, this passes the field set by open(), so open() must come first.
	 */
	public void checkNullColumn(){
		dbHelper.checkNullColumn(database, "measure");
	}
	public void addMeasureRealColumn(){
		// Adds a "real" column whose default is 0.0, so existing rows read back as 0.0 through
		// getFloat.
		dbHelper.addColumn(database, "measure", "real", "real default 0.0");
	}
	public void addBackupColumn(){
		// Fetches the writable database itself rather than relying on open(), so this call also
		// leaves the field ready for later methods.
		database = dbHelper.getWritableDatabase();
		dbHelper.addMeasureBackupColumn(database);
	}
	public List<Measure> getAllData() {

		List<Measure> values = new ArrayList<Measure>();
		// Rows come back ordered by _id, which is the order they were inserted if ids are assigned
		// ascending.
		Cursor cursor = database.query("measure", allColumns, null, null, null, null,
				"_id");
		if(cursor == null) return null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Measure value = cursorToValue(cursor);
			values.add(value);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return values;
	}

	public Measure create(Measure value) {

		// Creating Measure
		ContentValues values = new ContentValues();
		// The Measure's start date is stored in the "date" column, which the date-range and
		// per-day queries below filter on.
		values.put("type", value.getType());
		values.put("date", value.getSdate());
		values.put("time", value.getTime());
		values.put("stime", value.getStime());
		values.put("edate", value.getEdate());
		values.put("etime", value.getEtime());
		values.put("number1", value.getNumber1());
		values.put("number2", value.getNumber2());
		values.put("photo", value.getPhoto());
		values.put("rotate", value.getRotate());
		values.put("memo", value.getMemo());
		values.put("real", value.getReal());
		values.put("backup_photo", value.getBackupPhoto());

		// After inserting, the row is read back by its new id so the returned Measure carries the
		// assigned _id and any column defaults. The passed object is not updated.
		long insertId = database.insert("measure", null,
				values);
		Cursor cursor = database.query("measure",
				allColumns, "_id = " + insertId, null,
				null, null, null);
		if(cursor == null) return null;
		cursor.moveToFirst();
		value = cursorToValue(cursor);
		// Make sure to close the cursor
		cursor.close();
		return value;
	}

	public void update(Measure value) {
		// Updating Measure
		ContentValues values = new ContentValues();
		values.put("type", value.getType());
		values.put("date", value.getSdate());
		values.put("time", value.getTime());
		values.put("stime", value.getStime());
		values.put("edate", value.getEdate());
		values.put("etime", value.getEtime());
		values.put("number1", value.getNumber1());
		values.put("number2", value.getNumber2());
		values.put("photo", value.getPhoto());
		values.put("rotate", value.getRotate());
		values.put("memo", value.getMemo());
		values.put("real", value.getReal());
		values.put("backup_photo", value.getBackupPhoto());
		// Every column except _id is overwritten, and the row is matched by a bound id argument.
		// If no row has that id, nothing changes.
		String args[] = { String.valueOf(value.getId()) };
		database.update("measure", values,
				"_id = ?", args);
	}

	public Measure get(int id) {
		String sql = "select * from measure where _id = " + id;
		Cursor cursor = database.rawQuery(sql,null);
		if(cursor == null) return null;
		cursor.moveToFirst();
		
		// isAfterLast is true right after moveToFirst on an empty result, so an unknown id returns
		// null instead of reading a missing row.
		if (!cursor.isAfterLast()) {
			Measure value = cursorToValue(cursor);
			cursor.close();
			return value;
		}
		
		// Make sure to close the cursor
		cursor.close();
		return null;
	}
	
	/**
	 * Builds a list of distinct previous values of one column for a type, with a current value
	 * first. With measure_id >= 0 and an empty new_value, the current value is read from that row;
	 * otherwise new_value itself leads the list. For example, column "memo", type 3 and new_value
	 * "abc" gives ["abc"] followed by every other non-empty memo of type 3.
	 */
	public List<String> getString(String column , int measure_id , int type , String new_value){
		List<String> list = new ArrayList<String>();
		if(measure_id >= 0 && new_value.length() <= 0){
			String sql = "select " + column + " from measure where _id = " + measure_id;
			Cursor cursor = database.rawQuery(sql,null);
			if(cursor == null) return null;
			cursor.moveToFirst();
			// If the row does not exist, new_value stays empty and nothing is added before the
			// other values.
			new_value = "";
			while (!cursor.isAfterLast()) {
				String value = cursor.getString(0);
				new_value = value;
				list.add(value);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
		}else{
			list.add(new_value);
		}
		
		// The value already in the list is excluded, and the value is escaped because it is text.
		// group by leaves one row per distinct value, and the order is by _id descending. Column
		// is inserted unquoted, so it must be a real column name.
		String sql = "select " + column + " from measure where type = " + type + " and "+ column  + " <> " + DatabaseUtils.sqlEscapeString(new_value) + " group by " +column ;
		sql = sql + " order by _id desc ";
		Cursor cursor = null;
		try{
			cursor = database.rawQuery(sql,null);
		}catch(Exception e){
			// A bad column name makes rawQuery throw, and that surfaces here as a null return
			// rather than an exception.
			return null;
		}
		if(cursor == null) return null;
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String value = cursor.getString(0);
			// Empty strings are skipped, so blank entries never appear as suggestions.
			if(value.length() > 0){
				list.add(value);
			}
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return list;
	}

	public List<Measure> getThisMonthData(int monthStart,int monthEnd){
		List<Measure> values = new ArrayList<Measure>();
		// Both bounds are inclusive. group by date,type keeps one row per day and type, and its
		// other columns come from whichever row of the group SQLite picks.
		String sql = "select * from measure" +
			" where date <= " + monthEnd  + 
			" and date >= " + monthStart  +
			" group by date,type"
			+ " order by type asc";
		Cursor cursor = database.rawQuery(sql,null);
		if(cursor == null) return null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Measure value = cursorToValue(cursor);
			values.add(value);
			cursor.moveToNext();
		}
		cursor.close();
		return values;
	}
	// Counts the records of each type (1 to 14) per day within the given date range
	public List<Map<String, String>> getTypePerDay(int thisMonthDateStart , int thisMonthDateEnd){
		List<Map<String,String>> values = new ArrayList<Map<String,String>>();
		String where = "date <= " + thisMonthDateEnd  + 
					" and date >= " + thisMonthDateStart  +
					" group by date";
		// Each inner select counts one type per date into its own column, with zeros elsewhere,
		// and the outer sum merges the branches per date. For example, a date value of 5 with two
		// type-1 rows and one type-3 row yields (5,2,0,...) and (5,0,0,1,...), summed to "1"="2",
		// "3"="1" and the rest "0". UNION removes no rows here, because branches differ in which
		// column is non-zero.
		String sql = "select date, sum(P1),sum(P2),sum(P3),sum(P4),sum(P5),sum(P6),sum(P7), sum(P8),sum(P9),sum(P10),sum(P11),sum(P12),sum(P13),sum(P14)"
				+ " from (";
		sql = sql +"select date, count(type) as P1" +
				" ,0 as P2" +
				",0 as P3" +
				",0 as P4" +
				",0 as P5" +
				",0 as P6" +
				",0 as P7" +
				",0 as P8" +
				",0 as P9" +
				",0 as P10" +
				",0 as P11" +
				",0 as P12" +
				",0 as P13" +
				",0 as P14" +
				" from measure where type=1 and " + where +
				" UNION select date, 0, count(type),0,0,0,0,0,0,0,0,0,0,0,0 from measure where type=2 and " + where +
				" UNION select date, 0,0,count(type),0,0,0,0,0,0,0,0,0,0,0 from measure where type=3 and " + where +
				" UNION select date, 0,0,0,count(type),0,0,0,0,0,0,0,0,0,0 from measure where type=4 and " + where +
				" UNION select date, 0,0,0,0,count(type),0,0,0,0,0,0,0,0,0 from measure where type=5 and " + where +
				" UNION select date, 0,0,0,0,0,count(type),0,0,0,0,0,0,0,0 from measure where type=6 and " + where +
				" UNION select date, 0,0,0,0,0,0,count(type),0,0,0,0,0,0,0 from measure where type=7 and " + where +
				" UNION select date, 0,0,0,0,0,0,0,count(type),0,0,0,0,0,0 from measure where type=8 and " + where +
				" UNION select date, 0,0,0,0,0,0,0,0,count(type),0,0,0,0,0 from measure where type=9 and " + where +
				" UNION select date, 0,0,0,0,0,0,0,0,0,count(type),0,0,0,0 from measure where type=10 and " + where +
				" UNION select date, 0,0,0,0,0,0,0,0,0,0,count(type),0,0,0 from measure where type=11 and " + where +
				" UNION select date, 0,0,0,0,0,0,0,0,0,0,0,count(type),0,0 from measure where type=12 and " + where +
				" UNION select date, 0,0,0,0,0,0,0,0,0,0,0,0,count(type),0 from measure where type=13 and " + where +
				" UNION select date, 0,0,0,0,0,0,0,0,0,0,0,0,0,count(type) from measure where type=14 and " + where
				+")"
				+ " group by date";
		Cursor cursor = database.rawQuery(sql,null);
		if(cursor == null) return null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Map<String,String> value = new HashMap<String, String>();
			// The map keys are "date" and "1" through "14". Dates that have only other types
			// produce no row.
			value.put("date",String.valueOf(cursor.getInt(0)));
			value.put("1",	String.valueOf(cursor.getInt(1)));
			value.put("2",	String.valueOf(cursor.getInt(2)));
			value.put("3",	String.valueOf(cursor.getInt(3)));
			value.put("4",	String.valueOf(cursor.getInt(4)));
			value.put("5",	String.valueOf(cursor.getInt(5)));
			value.put("6",	String.valueOf(cursor.getInt(6)));
			value.put("7",	String.valueOf(cursor.getInt(7)));
			value.put("8",	String.valueOf(cursor.getInt(8)));
			value.put("9",	String.valueOf(cursor.getInt(9)));
			value.put("10",String.valueOf(cursor.getInt(10)));
			value.put("11",String.valueOf(cursor.getInt(11)));
			value.put("12",String.valueOf(cursor.getInt(12)));
			value.put("13",String.valueOf(cursor.getInt(13)));
			value.put("14",String.valueOf(cursor.getInt(14)));
			values.add(value);
			cursor.moveToNext();
		}
		cursor.close();
		return values;
	}
	public List<Measure> getTodaysData(int date){
		List<Measure> values = new ArrayList<Measure>();
		String sql = "select * from measure" +
			" where date = "+date+
			" order by stime asc ";
		Cursor cursor = database.rawQuery(sql,null);
		if(cursor == null) return null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Measure value = cursorToValue(cursor);
			values.add(value);
			cursor.moveToNext();
		}
		cursor.close();
		return values;
	}
	public List<Measure> getTodaysType(int date){
		List<Measure> values = new ArrayList<Measure>();
		String sql = "select * from measure" +
			" where date = "+date+
			" group by type";
		Cursor cursor = database.rawQuery(sql,null);
		if(cursor == null) return null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Measure value = cursorToValue(cursor);
			values.add(value);
			cursor.moveToNext();
		}
		cursor.close();
		return values;
	}
	public List<Measure> getTypeData(int type){
		List<Measure> values = new ArrayList<Measure>();
		String sql = "select * from measure" +
			" where type = " + type  + 
			" order by date desc , "
			+"stime desc , "
			+"_id desc";
		Cursor cursor = database.rawQuery(sql,null);
		if(cursor == null) return null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Measure value = cursorToValue(cursor);
			values.add(value);
			cursor.moveToNext();
		}
		cursor.close();
		return values;
	}
	public List<Measure> getTypeData(int type,int offset,int count){
		List<Measure> values = new ArrayList<Measure>();
		String sql = "select * from measure" +
			" where type = " + type  + 
			" order by date desc , "
			+"stime desc , "
			+"_id desc";
		// For example, offset=20 and count=10 returns the 21st to 30th rows. If offset is negative or
		// count is 0 or less, every row of the type is returned.
		if(offset >= 0 && count > 0){
			sql = sql + " limit "+offset+" , "+count;
		}
		Cursor cursor = database.rawQuery(sql,null);
		if(cursor == null) return null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Measure value = cursorToValue(cursor);
			values.add(value);
			cursor.moveToNext();
		}
		cursor.close();
		return values;
	}

	public HashMap<String, String> getTypeNumberResult(int type){
		// Without GROUP BY, the aggregate returns exactly one row even when no record matches.
		// count(number1) skips NULLs, so values 3, 5 and one NULL give sum "8" and count "2".
		String sql = "select sum(number1),count(number1) from measure" +
		" where type = " + type ;
		Cursor cursor = database.rawQuery(sql,null);
		if(cursor == null) return null;
		cursor.moveToFirst();
		
		if (!cursor.isAfterLast()) {
			HashMap<String,String> value = new HashMap<String, String>();
			value.put("sum", String.valueOf(cursor.getInt(0)));
			value.put("count", String.valueOf(cursor.getInt(1)));
			cursor.close();
			return value;
		}
		
		cursor.close();
		return null;
	}
	public HashMap<String, String> getTypeRealResult(int type){
		String sql = "select sum(real),count(real) from measure" +
		" where type = " + type ;
		Cursor cursor = database.rawQuery(sql,null);
		if(cursor == null) return null;
		cursor.moveToFirst();
		
		if (!cursor.isAfterLast()) {
			HashMap<String,String> value = new HashMap<String, String>();
			// The total is read as a float, so the string looks like "8.5". The count comes from
			// the same query shape as getTypeNumberResult.
			value.put("sum", String.valueOf(cursor.getFloat(0)));
			value.put("count", String.valueOf(cursor.getInt(1)));
			cursor.close();
			return value;
		}
		
		cursor.close();
		return null;
	}
	public HashMap<String, String> getTypeTimeResult(int type){
		String sql = "select sum(time),count(time) from measure" +
		" where type = " + type ;
		Cursor cursor = database.rawQuery(sql,null);
		if(cursor == null) return null;
		cursor.moveToFirst();
		
		if (!cursor.isAfterLast()) {
			HashMap<String,String> value = new HashMap<String, String>();
			value.put("sum", String.valueOf(cursor.getInt(0)));
			value.put("count", String.valueOf(cursor.getInt(1)));
			cursor.close();
			return value;
		}
		
		cursor.close();
		return null;
	}
	public List<Measure> getPhotoPath (String path_old) {
		List<Measure> values = new ArrayList<Measure>();
		String sql = "select * from measure" +
			" where photo like ?" ;
		// The argument is bound as a LIKE pattern, so % and _ in it act as wildcards. Without
		// them, it matches the same text, ignoring ASCII case.
		Cursor cursor = database.rawQuery(sql,new String[]{ String.valueOf(path_old) });
		if(cursor == null) return null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Measure value = cursorToValue(cursor);
			values.add(value);
			cursor.moveToNext();
		}
		cursor.close();
		return values;
	}

	public void delete(int id) {
		database.delete("measure",
				"_id = " + id, null);
	}
	public void deleteType(int type_id) {
		// Removes every record of that type in one statement.
		database.delete("measure",
				"type = " + type_id, null);
	}

	/**
	 * Reads by index rather than column name, so the cursor's columns must follow the allColumns
	 * order. stime, etime, photo, memo and backup_photo are strings; the rest are numbers.
	 */
	private Measure cursorToValue(Cursor cursor) {
		Measure value = new Measure();
		value.setId(cursor.getInt(0));
		value.setType(cursor.getInt(1));
		value.setSdate(cursor.getInt(2));
		value.setStime(cursor.getString(3));
		value.setTime(cursor.getInt(4));
		value.setEdate(cursor.getInt(5));
		value.setEtime(cursor.getString(6));
		value.setNumber1(cursor.getInt(7));
		value.setNumber2(cursor.getInt(8));
		value.setPhoto(cursor.getString(9));
		value.setRotate(cursor.getInt(10));
		value.setMemo(cursor.getString(11));
		value.setReal(cursor.getFloat(12));
		value.setBackupPhoto(cursor.getString(13));
		
		return value;
	}
}
