/*
 * Holds one recorded entry, overriding MeasurePlan's accessors with its own fields. It also keeps
 * the last used entry type in the app's default preferences. The type constants number the kinds
 * from 1 to 14, and load returns the weight type when nothing has been saved.
 */
package jp.melvono.hiron.StampCalendar.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Measure extends MeasurePlan {

	/**
	 * These are the values stored in type; save and load use the same numbers.
	 */
	public static final int MEASURE_TYPE_WEIGHT = 1;
	public static final int MEASURE_TYPE_BREAST = 2;
	public static final int MEASURE_TYPE_MILK = 3;
	public static final int MEASURE_TYPE_FOOD = 4;
	public static final int MEASURE_TYPE_DIAPER = 5;
	public static final int MEASURE_TYPE_SLEEP = 6;	
	public static final int MEASURE_TYPE_DIALY = 7;
	public static final int MEASURE_TYPE_OPTION1 = 8;
	public static final int MEASURE_TYPE_OPTION2 = 9;
	public static final int MEASURE_TYPE_OPTION3 = 10;
	public static final int MEASURE_TYPE_OPTION4 = 11;
	public static final int MEASURE_TYPE_OPTION5 = 12;
	public static final int MEASURE_TYPE_OPTION6 = 13;
	public static final int MEASURE_TYPE_OPTION7 = 14;

	/**
	 * -1 stays here until a setter runs. time, the two numbers and rotate start at 0, and the
	 * strings start empty.
	 */
	private int id = -1;
	private int type = -1;
	private int sdate = -1;
	private int time = 0;
	private String stime = "";
	private int edate = -1;
	private String etime = "";
	private int number1 = 0;
	private int number2 = 0;
	private String photo = "";
	private int rotate = 0;
	private String memo = "";
	private String backup_photo = "";

	@Override
	public int getId() {
		return id;
	}
	@Override
	public void setId(int id) {
		this.id = id;
	}
	
	@Override
	public int getType() {
		return type;
	}
	@Override
	public void setType(int type) {
		this.type = type;
	}
	@Override
	public int getSdate() {
		return sdate;
	}
	@Override
	public void setSdate(int sdate) {
		this.sdate = sdate;
	}
	@Override
	public int getTime() {
		return time;
	}
	@Override
	public void setTime(int time) {
		this.time = time;
	}
	@Override
	public String getStime() {
		return stime;
	}
	@Override
	public void setStime(String stime) {
		this.stime = stime;
	}
	@Override
	public int getEdate() {
		return edate;
	}
	@Override
	public void setEdate(int edate) {
		this.edate = edate;
	}
	@Override
	public String getEtime() {
		return etime;
	}
	@Override
	public void setEtime(String etime) {
		this.etime = etime;
	}
	@Override
	public int getNumber1() {
		return number1;
	}
	@Override
	public void setNumber1(int number1) {
		this.number1 = number1;
	}
	@Override
	public int getNumber2() {
		return number2;
	}
	@Override
	public void setNumber2(int number2) {
		this.number2 = number2;
	}
	@Override
	public int getRotate() {
		return rotate;
	}
	@Override
	public void setRotate(int rotate) {
		this.rotate = rotate;
	}
	@Override
	public String getPhoto() {
		return photo;
	}
	@Override
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	@Override
	public String getMemo() {
		return memo;
	}
	@Override
	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * Combined with "Type", this gives the key "LastAccessType" for both save and load.
	 */
	private static final String PREF_PREFIX_KEY = "LastAccess";

	public static void save(Context con, int type) {
		SharedPreferences.Editor editor = 
				PreferenceManager.getDefaultSharedPreferences(con).edit();
		editor.putInt(PREF_PREFIX_KEY + "Type", type);
		// commit writes synchronously, so a load that follows sees the new type.
		editor.commit();
	}

	public static int load(Context con) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		// Returns MEASURE_TYPE_WEIGHT (1) when no type has been saved. A stored value is returned
		// as it is, without checking that it is one of the constants.
		return prefs.getInt(PREF_PREFIX_KEY + "Type",MEASURE_TYPE_WEIGHT);
	}
	@Override
	public String getBackupPhoto() {
		return backup_photo;
	}
	@Override
	public void setBackupPhoto(String backup_photo) {
		this.backup_photo = backup_photo;
	}
}
