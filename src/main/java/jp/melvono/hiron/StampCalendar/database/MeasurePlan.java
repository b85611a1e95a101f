package jp.melvono.hiron.StampCalendar.database;

/**
 * Common base of Measure (a stamp record) and Plan, so that both can be sorted and drawn in one
 * list. Measure and Plan override the accessors of their own columns; the others keep these
 * defaults, which match the table defaults. A Plan's photo is its image path.
 */
public class MeasurePlan {
	private boolean measure = false;
	private float real = 0f;

	public boolean isMeasure() { return measure; }
	public void setMeasure(boolean measure) { this.measure = measure; }

	public int getId() { return -1; }
	public void setId(int id) {}
	public int getType() { return -1; }
	public void setType(int type) {}
	public int getSdate() { return -1; }
	public void setSdate(int sdate) {}
	public int getEdate() { return -1; }
	public void setEdate(int edate) {}
	public String getStime() { return ""; }
	public void setStime(String stime) {}
	public String getEtime() { return ""; }
	public void setEtime(String etime) {}
	public int getTime() { return 0; }
	public void setTime(int time) {}
	public int getNumber1() { return 0; }
	public void setNumber1(int number1) {}
	public int getNumber2() { return 0; }
	public void setNumber2(int number2) {}
	public float getReal() { return real; }
	public void setReal(float real) { this.real = real; }
	public String getPhoto() { return getImagePath(); }
	public void setPhoto(String photo) { setImagePath(photo); }
	public int getRotate() { return 0; }
	public void setRotate(int rotate) {}
	public String getMemo() { return ""; }
	public void setMemo(String memo) {}
	public String getBackupPhoto() { return ""; }
	public void setBackupPhoto(String backup_photo) {}

	public String getTitle() { return ""; }
	public void setTitle(String title) {}
	public int getWeek() { return -1; }
	public void setWeek(int week) {}
	public int getPerson() { return -1; }
	public void setPerson(int person) {}
	public int getTag() { return -1; }
	public void setTag(int tag) {}
	public int getNotify() { return -1; }
	public void setNotify(int notify) {}
	public int getNotifyId() { return -1; }
	public void setNotifyId(int notify_id) {}
	public String getRef() { return ""; }
	public void setRef(String ref) {}
	public int getWeight() { return -1; }
	public void setWeight(int weight) {}
	public String getPlace() { return ""; }
	public void setPlace(String place) {}
	public int getImage() { return -2; }
	public void setImage(int image) {}
	public String getImagePath() { return ""; }
	public void setImagePath(String image_path) {}
}
