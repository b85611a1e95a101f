/*
 * Holds one row of the plan table as fields with getters and setters that override MeasurePlan's
 * accessors, plus a static table of drawable resource IDs. The field defaults mirror the column
 * defaults in MySQLiteHelper's plan table, so a new Plan looks like a freshly inserted default
 * row. Getters return fields as stored, except place and memo, which turn the literal string
 * "null" into empty text.
 */
package jp.melvono.hiron.StampCalendar.database;

import jp.melvono.hiron.StampCalendar.R;

public class Plan extends MeasurePlan
{
	/**
	 * The entries are addressed only by position, so inserting or removing an entry shifts the
	 * index of every later icon. The array is public, static and non-final, so any code can
	 * reassign it or change its entries.
	 */
	public static int[] item_image = new int[]{
		R.drawable.icon_e_1,
		R.drawable.icon_e_2,
		R.drawable.icon_e_3,
		R.drawable.icon_e_4,
		R.drawable.icon_e_5,
		R.drawable.icon_e_6,
		R.drawable.icon_e_7,
		R.drawable.icon_e_8,
		R.drawable.icon_e_9,
		R.drawable.icon_e_10,
		R.drawable.icon_e_11,
		R.drawable.icon_e_12,
		R.drawable.icon_e_13,
		R.drawable.icon_e_14,
		R.drawable.icon_e_15,
		R.drawable.icon_e_16,
		R.drawable.icon_e_17,
		R.drawable.icon_e_18,
		R.drawable.icon_e_19,
		R.drawable.icon_s_1,
		R.drawable.icon_s_2,
		R.drawable.icon_s_3,
		R.drawable.icon_s_4,
		R.drawable.icon_s_5,
		R.drawable.icon_s_6,
		R.drawable.icon_s_7,
		R.drawable.icon_s_8,
		R.drawable.icon_s_9,
		R.drawable.icon_s_10,
		R.drawable.icon_s_11,
		R.drawable.icon_s_12,
		R.drawable.icon_s_13,
		R.drawable.icon_s_14,
		R.drawable.icon_s_15,
		R.drawable.icon_s_16,
		R.drawable.icon_s_17,
		R.drawable.icon_s_18,
		R.drawable.icon_s_19,
		R.drawable.icon_s_20,
		R.drawable.icon_s_21,
		R.drawable.icon_t_1,
		R.drawable.icon_t_2,
		R.drawable.icon_t_3,
		R.drawable.icon_t_4,
		R.drawable.icon_t_5,
		R.drawable.icon_t_6,
		R.drawable.icon_t_7,
		R.drawable.icon_t_8,
		R.drawable.icon_t_9,
		R.drawable.icon_t_10,
		R.drawable.icon_l_1,
		R.drawable.icon_l_2,
		R.drawable.icon_l_3,
		R.drawable.icon_l_4,
		R.drawable.icon_l_5,
		R.drawable.icon_l_6,
		R.drawable.icon_l_7,
		R.drawable.icon_l_9,
		R.drawable.icon_l_10,
		R.drawable.icon_l_11,
		R.drawable.icon_l_12,
		R.drawable.icon_l_13,
		R.drawable.icon_l_14,
		R.drawable.icon_l_15,
		R.drawable.icon_l_16,
		R.drawable.icon_l_17,
		R.drawable.icon_l_18,
		R.drawable.icon_l_19,
		R.drawable.icon_l_20,
		R.drawable.icon_l_21,
		R.drawable.icon_l_22,
		R.drawable.icon_l_23,
		R.drawable.icon_l_24,
		R.drawable.icon_l_25,
		R.drawable.icon_l_26,
		R.drawable.icon_g_1,
		R.drawable.icon_g_2,
		R.drawable.icon_g_3,
		R.drawable.icon_g_4,
		R.drawable.icon_g_5,
		R.drawable.icon_g_6,
		R.drawable.icon_g_7,
		R.drawable.icon_g_8,
		R.drawable.icon_g_9,
		R.drawable.icon_g_10,
		R.drawable.icon_m_1,
		R.drawable.icon_m_2,
		R.drawable.icon_m_3,
		R.drawable.icon_m_4,
		R.drawable.icon_m_5,
		R.drawable.icon_m_6,
		R.drawable.icon_m_7,
		R.drawable.icon_m_8,
		R.drawable.icon_m_9,
		R.drawable.icon_m_10,
		R.drawable.icon_m_11,
		R.drawable.icon_m_12,
		R.drawable.icon_m_13,
		R.drawable.icon_m_14,
		R.drawable.icon_m_15,
		R.drawable.icon_m_16,
		R.drawable.icon_m_17,
		R.drawable.icon_m_18,
		R.drawable.icon_m_19,
		R.drawable.icon_m_20,
		R.drawable.icon_m_21,
		R.drawable.icon_m_23,
		R.drawable.icon_m_24,
		R.drawable.icon_m_25,
		R.drawable.icon_m_26,
		R.drawable.icon_m_27,
		R.drawable.icon_m_28,
		R.drawable.icon_m_29,
		R.drawable.icon_m_30,
		R.drawable.icon_m_31,
		R.drawable.icon_m_33,
		R.drawable.icon_m_34,
		R.drawable.icon_m_35,
		R.drawable.icon_m_36,
		R.drawable.icon_m_37,
		R.drawable.icon_m_38,
		R.drawable.icon_m_39,
		R.drawable.icon_m_40,
		R.drawable.icon_m_41,
	};

	//データ
	private int id = -1;
	/**
	 * Text fields start as "" and most int fields as -1, matching the plan table's defaults of ''
	 * and -1; id is -1 until a row id is set.
	 */
	private String title = "";
	private int sdate = -1;
	private int edate = -1;
	private int week = -1;
	private String stime = "";
	private String etime = "";
	private int person = -1;
	private int tag = -1;
	private int notify = -1;
	private int notify_id = -1;
	private String ref = "";
	private int weight = -1;
	private String place = "";
	private String memo = "";
	/**
	 * rotate 0 and image -2 match the plan table's defaults for rotate and image_no.
	 */
	private int rotate = 0;
	private String image_path = "";
	private int image = -2;
	/**
	 * Corresponds to the plan column backup_photo, which addPlanBackupColumn adds to databases
	 * created without it.
	 */
	private String backup_photo = "";

	@Override
	public int getId()
	{
		return id;
	}

	@Override
	public void setId(int id)
	{
		this.id = id;
	}

	@Override
	public int getWeek()
	{
		return week;
	}

	@Override
	public void setWeek(int week)
	{
		this.week = week;
	}

	@Override
	public int getPerson()
	{
		return person;
	}

	@Override
	public void setPerson(int person)
	{
		this.person = person;
	}

	@Override
	public int getNotify()
	{
		return notify;
	}

	@Override
	public void setNotify(int notify)
	{
		this.notify = notify;
	}

	@Override
	public int getNotifyId()
	{
		return notify_id;
	}

	@Override
	public void setNotifyId(int notify_id)
	{
		this.notify_id = notify_id;
	}

	@Override
	public int getWeight()
	{
		return weight;
	}

	@Override
	public void setWeight(int weight)
	{
		this.weight = weight;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public int getSdate()
	{
		return sdate;
	}

	@Override
	public void setSdate(int sdate)
	{
		this.sdate = sdate;
	}

	@Override
	public int getEdate()
	{
		return edate;
	}

	@Override
	public void setEdate(int edate)
	{
		this.edate = edate;
	}

	@Override
	public String getStime()
	{
		return stime;
	}

	@Override
	public void setStime(String stime)
	{
		this.stime = stime;
	}

	@Override
	public String getEtime()
	{
		return etime;
	}

	@Override
	public void setEtime(String etime)
	{
		this.etime = etime;
	}

	@Override
	public int getTag()
	{
		return tag;
	}

	@Override
	public void setTag(int tag)
	{
		this.tag = tag;
	}

	@Override
	public String getRef()
	{
		return ref;
	}

	@Override
	public void setRef(String ref)
	{
		this.ref = ref;
	}

	@Override
	public String getPlace()
	{
		// Only the exact four-character string "null" is mapped to ""; a real null field is
		// returned as null, and "NULL" is returned unchanged.
		if("null".equals(place)){return "";}
		return place;
	}

	@Override
	public void setPlace(String place)
	{
		this.place = place;
	}

	@Override
	public String getMemo()
	{
		// Same mapping as getPlace: the string "null" becomes "", and any other value, including a
		// real null, is returned unchanged.
		if("null".equals(memo)){return "";}
		return memo;
	}

	@Override
	public void setMemo(String memo)
	{
		this.memo = memo;
	}

	@Override
	public int getRotate()
	{
		return rotate;
	}

	@Override
	public void setRotate(int rotate)
	{
		this.rotate = rotate;
	}

	//画像
	@Override
	public int getImage(){
		return image;
	}
	@Override
	public void setImage(int image){
		this.image = image;
	}
	@Override
	public String getImagePath(){
		return image_path;
	}
	@Override
	public void setImagePath(String image_path){
		this.image_path = image_path;
	}

	@Override
	public String getBackupPhoto(){
		return backup_photo;
	}
	@Override
	public void setBackupPhoto(String backup_photo){
		this.backup_photo = backup_photo;
	}

	@Override
	public String toString()
	{
		// Any code that renders a Plan through toString shows only its title; after setTitle(null)
		// this returns null.
		return title;
	}
}
