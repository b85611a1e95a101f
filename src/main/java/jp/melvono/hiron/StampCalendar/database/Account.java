package jp.melvono.hiron.StampCalendar.database;

/**
 * One row of table account in the ad-removal app's database (see AccountDataSource).
 */
public class Account {
	private int id;
	private String name = "";
	private int status;
	private int time;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getTime() { return time; }
	public void setTime(int time) { this.time = time; }
}
