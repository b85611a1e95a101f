/*
 * Holds one stamp type's settings as a mutable bean whose fields mirror the columns of the
 * measuretype table. TypeDataSource fills it through the setters when reading rows and reads it
 * through the getters when inserting or updating. String fields start as empty strings rather than
 * null, so a new Type can be stored without extra checks. The class also carries a static table of
 * drawable resource ids and static helpers that save and load two integer display settings in the
 * app's default shared preferences.
 */
package jp.melvono.hiron.StampCalendar.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.melvono.hiron.StampCalendar.R;

public class Type {
	/**
	 * Primary key of the row. It is 0 on a new object and only takes the database value through
	 * setId, as happens when a row is read back.
	 */
	private int id; //_id
	private int rotate;
	private int image;
	private String image_path = "";
	private int order;
	private String name = "";
	private int wr_endtime;
	private int wr_number;
	/**
	 * Stored in the wr_else1 column, and wr_else in wr_else2, not in columns named after the
	 * fields.
	 */
	private int wr_real;
	private int wr_else;
	private String unit_number = ""; //単位
	private String unit_real = "";
	/**
	 * Kept as an int; TypeDataSource.getPhotoData counts a type as having photos when this is
	 * greater than 0.
	 */
	private int wr_photo;
	private String backup_photo = "";
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getRotate() {
		return rotate;
	}
	public void setRotate(int rotate) {
		this.rotate = rotate;
	}
	public int getImage() {
		return image;
	}
	public void setImage(int image) {
		this.image = image;
	}
	public String getImagePath() {
		return image_path;
	}
	public void setImagePath(String path) {
		this.image_path = path;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getWriteEndTime() {
		return wr_endtime;
	}
	public void setWriteEndTime(int writable) {
		this.wr_endtime = writable;
	}
	public int getWriteNumber() {
		return wr_number;
	}
	public void setWriteNumber(int writable) {
		this.wr_number = writable;
	}
	public int getWriteReal() {
		return wr_real;
	}
	public void setWriteReal(int writable) {
		this.wr_real = writable;
	}
	public int getWriteElse() {
		return wr_else;
	}
	public void setWriteElse(int writable) {
		this.wr_else = writable;
	}
	public int getWritePhoto() {
		return wr_photo;
	}
	public void setWritePhoto(int writable) {
		this.wr_photo = writable;
	}
	public String getUnitNumber() {
		return unit_number;
	}
	public void setUnitNumber(String unit) {
		this.unit_number = unit;
	}
	public String getUnitReal() {
		return unit_real;
	}
	public void setUnitReal(String unit) {
		this.unit_real = unit;
	}
	
	/**
	 * Shared, public and mutable table of drawable resource ids grouped by icon prefix. Order
	 * matters for anyone reading it by index: adding or removing an entry moves every later icon
	 * to a new index.
	 */
	public static int[] item_image = new int[] {
		R.drawable.icon_s_1, R.drawable.icon_s_2, R.drawable.icon_s_3,
		R.drawable.icon_s_4, R.drawable.icon_s_5,R.drawable.icon_s_6,
		R.drawable.icon_s_7,  R.drawable.icon_s_8, R.drawable.icon_s_9,
		R.drawable.icon_s_10,  R.drawable.icon_s_11, R.drawable.icon_s_12,
		R.drawable.icon_s_13,  R.drawable.icon_s_14, R.drawable.icon_s_15,
		R.drawable.icon_s_16,  R.drawable.icon_s_17,  R.drawable.icon_s_18,
		R.drawable.icon_s_19,  R.drawable.icon_s_20,  R.drawable.icon_s_21,

		R.drawable.icon_t_1, R.drawable.icon_t_2, R.drawable.icon_t_3,
		R.drawable.icon_t_4, R.drawable.icon_t_5,R.drawable.icon_t_6,
		R.drawable.icon_t_7,  R.drawable.icon_t_8, R.drawable.icon_t_9,
		R.drawable.icon_t_10,

		R.drawable.icon_l_1,
		R.drawable.icon_l_2,  R.drawable.icon_l_3, R.drawable.icon_l_4,
		R.drawable.icon_l_5,  R.drawable.icon_l_6, R.drawable.icon_l_7,
		R.drawable.icon_l_9,  R.drawable.icon_l_10, R.drawable.icon_l_11,
		R.drawable.icon_l_12,  R.drawable.icon_l_13, R.drawable.icon_l_14,
		R.drawable.icon_l_15,  R.drawable.icon_l_16, R.drawable.icon_l_17,
		R.drawable.icon_l_18,  R.drawable.icon_l_19, R.drawable.icon_l_20,
		R.drawable.icon_l_21,  R.drawable.icon_l_22, R.drawable.icon_l_23,
		R.drawable.icon_l_24,  R.drawable.icon_l_25, R.drawable.icon_l_26,

		R.drawable.icon_g_1,  R.drawable.icon_g_2, R.drawable.icon_g_3,
		R.drawable.icon_g_4,  R.drawable.icon_g_5, R.drawable.icon_g_6,
		R.drawable.icon_g_7,  R.drawable.icon_g_8, R.drawable.icon_g_9,
		R.drawable.icon_g_10,

		R.drawable.icon_m_1,  R.drawable.icon_m_2, R.drawable.icon_m_3,
		R.drawable.icon_m_4, R.drawable.icon_m_5,R.drawable.icon_m_6,

		R.drawable.icon_m_7,  R.drawable.icon_m_8, R.drawable.icon_m_9,
		R.drawable.icon_m_10,  R.drawable.icon_m_11, R.drawable.icon_m_12,
		R.drawable.icon_m_13,  R.drawable.icon_m_14, R.drawable.icon_m_15,
		R.drawable.icon_m_16,  R.drawable.icon_m_17, R.drawable.icon_m_18,

		R.drawable.icon_m_19,  R.drawable.icon_m_20, R.drawable.icon_m_21,
		R.drawable.icon_m_23, R.drawable.icon_m_24, R.drawable.icon_m_25,
		R.drawable.icon_m_26,  R.drawable.icon_m_27, R.drawable.icon_m_28,
		R.drawable.icon_m_29,  R.drawable.icon_m_30, R.drawable.icon_m_31,

		R.drawable.icon_m_33,  R.drawable.icon_m_34, R.drawable.icon_m_35,
		R.drawable.icon_m_36,  R.drawable.icon_m_37, R.drawable.icon_m_38,
		R.drawable.icon_m_39
		};

	/**
	 * Wherever a Type is rendered as text, the user sees its name. This is never null unless
	 * setName(null) was called.
	 */
	@Override
	public String toString(){
		return name;
	}

	/**
	 * Stores the value under DispFamiCalData with commit, which writes synchronously on the
	 * calling thread; its success flag is ignored.
	 */
	public static void saveFamiCal(Context con, int f) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(con).edit();
        editor.putInt("DispFamiCalData", f);
        editor.commit();
	}

	/**
	 * Returns 1 when nothing has been saved yet, so the setting starts as 1 on a fresh install.
	 */
	public static int loadFamiCal(Context con) {
        return PreferenceManager.getDefaultSharedPreferences(con).getInt("DispFamiCalData", 1);
	}

	/**
	 * Same pattern as saveFamiCal but under the DispIcon key; loadDispIcon likewise falls back to
	 * 1 when the key is absent.
	 */
	public static void saveDispIcon(Context con, int in) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(con).edit();
        editor.putInt("DispIcon", in);
        editor.commit();
	}

	public static int loadDispIcon(Context con) {
        return PreferenceManager.getDefaultSharedPreferences(con).getInt("DispIcon", 1);
	}

	/**
	 * Read and written together with the other columns in TypeDataSource; it is an empty string
	 * until set.
	 */
	public String getBackupPhoto() {
		return backup_photo;
	}

	public void setBackupPhoto(String backupPhoto) {
		this.backup_photo = backupPhoto;
	}

}
