package jp.melvono.hiron.StampCalendar.database;

/**
 * One row of table dbversion: the name of an update script that has run.
 */
public class DBVersion {
	private int id;
	private String version = "";

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
}
