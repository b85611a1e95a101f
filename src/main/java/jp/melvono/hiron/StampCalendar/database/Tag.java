/*
 * Holds one tag row as a plain mutable bean. The id and both colors start at -1, so an unsaved tag
 * has no id and no colors until they are set.
 */
package jp.melvono.hiron.StampCalendar.database;

/**
 * One row of table tag. color and backcolor are ColorResource indexes 0..19; -1 is none.
 */
public class Tag {
	private int id = -1;
	private String name = "";
	private int color = -1;
	private int backcolor = -1;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getColor() { return color; }
	public void setColor(int color) { this.color = color; }
	public int getBackColor() { return backcolor; }
	public void setBackColor(int backcolor) { this.backcolor = backcolor; }

	/**
	 * Lists that label items through toString show the tag's name.
	 */
	@Override
	public String toString() { return name; }
}
