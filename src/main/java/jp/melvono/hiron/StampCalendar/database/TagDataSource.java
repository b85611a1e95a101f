/*
 * Reads and writes the SQLite "tag" table, which holds a name plus a foreground and background
 * colour for each tag. A caller builds the source, calls open(), runs queries, then calls close().
 * Rows become Tag objects through cursorToTag, or string maps for list display.
 * PlanDataSource.searchPlans opens one of these to look up colours by tag id.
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

public class TagDataSource {

	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * cursorToTag reads columns by position, so this order, and the table order used by the
	 * "select *" queries, must stay id, name, color, backcolor.
	 */
	private String[] allColumns = { "_id", "name", "color", "backcolor" };
	
	public TagDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public void checkNullColumn() {
		dbHelper.checkNullColumn(database, "tag");
	}
	
	
	public List<Tag> getAllTags() {
		List<Tag> tags = new ArrayList<Tag>();
		
		Cursor cursor = database.query("tag", allColumns, null, null, null, null, "_id");

		if (cursor == null) return null;
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Tag tag = cursorToTag(cursor);
			tags.add(tag);
			cursor.moveToNext();
		}
		
		cursor.close();
		return tags;
	}


	

	/**
	 * Returns the row id of the new tag, which SQLiteDatabase.insert gives as -1 when the insert
	 * fails.
	 */
	public long createTag(Tag tag) {
	    ContentValues values = new ContentValues();
	    values.put("name", tag.getName());
	    values.put("color", tag.getColor());
	    values.put("backcolor", tag.getBackColor());
	    return database.insert("tag", null, values);
    }

	
	public void updateTag(Tag tag) {
	    ContentValues values = new ContentValues();
	    values.put("name", tag.getName());
	    values.put("color", tag.getColor());
	    values.put("backcolor", tag.getBackColor());
	    
	    String[] id = new String[1];
	    id[0] = String.valueOf(tag.getId());
	    
	    // Matches the row by the tag's id; an unknown id updates nothing.
	    database.update("tag", values, "_id = ?", id);        
	}

	
	
	/**
	 * Same rows as getAllTag(cx, false), but with every field turned into a string under the keys
	 * id, name, color and backcolor.
	 */
	public List<HashMap<String,String>> getAllTag(Context cx) {
		List<HashMap<String,String>> tags = new ArrayList<HashMap<String,String>>(); 
		Cursor cursor = database.rawQuery("select * from tag", null);
		if (cursor == null) return null;
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HashMap<String,String> tag = new HashMap<String,String>();
			Tag t = cursorToTag(cursor);
			tag.put("id", String.valueOf(t.getId()));
			tag.put("name", t.getName());
			tag.put("color", String.valueOf(t.getColor()));
			tag.put("backcolor", String.valueOf(t.getBackColor()));
			tags.add(tag);
			cursor.moveToNext();
		}
		cursor.close();
		return tags;
	}

	
	/**
	 * When with_none_entry is true, a placeholder with id -1 and colours -1 is put first.
	 * searchPlans ignores tag values <= 0, so choosing it searches across all tags.
	 */
	public List<Tag> getAllTag(Context cx, Boolean with_none_entry) {
		List<Tag> tags = new ArrayList<Tag>();
		if (with_none_entry) {
			Tag t = new Tag();
			t.setId(-1);
			t.setName("指定なし");
			t.setColor(-1);
			t.setBackColor(-1);
			tags.add(t);
		}
		
		Cursor cursor = database.rawQuery("select * from tag", null);
		if (cursor == null) return null;
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Tag tag = cursorToTag(cursor);
			tags.add(tag);
			cursor.moveToNext();
		}
		cursor.close();
		return tags;
	}

	
	/**
	 * Returns {color, backcolor} for the tag, an array of two zeros when the cursor is null, and
	 * null when no tag has this id.
	 */
	public int[] getTagsColor(int id) {
        int[] colors = new int[2];
        
    	String sql = "select * from tag where _id = " + id;
        Cursor cursor = database.rawQuery(sql, null);
    	if (cursor == null) return colors;

    	Tag tag;
    	cursor.moveToFirst();
    	if (!cursor.isAfterLast()) {
    		tag = cursorToTag(cursor);
    		cursor.close();
    	} else {
    		cursor.close();
    		return null;
    	}

    	colors[0] = tag.getColor();
    	colors[1] = tag.getBackColor();
    	return colors;
	}
	

	
	public Tag getTag(int tag_id) {
    	String sql = "select * from tag where _id = " + tag_id;
        Cursor cursor = database.rawQuery(sql, null);
    	if (cursor == null) return null;

    	cursor.moveToFirst();
    	if (!cursor.isAfterLast()) {
    		Tag tag = cursorToTag(cursor);
    		cursor.close();
    		return tag;
    	} else {
    		cursor.close();
    		return null;
    	}
	}
	
	
	/**
	 * Compares the name exactly; the name is escaped into a quoted SQL literal. Returns true when
	 * at least one tag already has that name.
	 */
	public Boolean existTag(Tag tag) {
    	String sql = "select * from tag where name = " + DatabaseUtils.sqlEscapeString(tag.getName());
        Cursor cursor = database.rawQuery(sql, null);
    	if (cursor == null) return null;

    	cursor.moveToFirst();
    	if (!cursor.isAfterLast()) {
    		cursor.close();
    		return true;
    	} else {
    		cursor.close();
    		return false;
    	}
	}	
	
	
	/**
	 * Plans that still refer to this id are left unchanged; PlanDataSource.resetTag sets their tag
	 * to 0.
	 */
	public void deleteTag(long id) {
		database.delete("tag", "_id = " + id, null);
	}

	private Tag cursorToTag(Cursor cursor) {
		Tag tag = new Tag();
		tag.setId(cursor.getInt(0));
		tag.setName(cursor.getString(1));
		tag.setColor(cursor.getInt(2));
		tag.setBackColor(cursor.getInt(3));
		return tag;
	}
}
