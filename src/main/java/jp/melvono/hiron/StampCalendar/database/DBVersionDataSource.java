/*
 * Keeps a list of version strings in a dbversion table, inside the database managed by
 * MySQLiteHelper. It also passes backup restores and update scripts on to that helper. open must
 * come first, since every method except close uses the database that open obtains; close closes
 * the helper.
 */
package jp.melvono.hiron.StampCalendar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DBVersionDataSource {

	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private String[] allColumns = { "_id", "version"  };

	public DBVersionDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public void restoreBackup(String path) throws IOException{
		dbHelper.restoreBackup(database, path);
	}

	public void updateDB() throws IOException{
		// "sql/update" is the script path handed to the helper.
		dbHelper.updateSql(database,"sql/update");
	}
	
	public DBVersion createDBVersion(String value) {
		ContentValues values = new ContentValues();
		values.put("version", value);;

		long insertId = database.insert("dbversion", null, values);
		Cursor cursor = database.query("dbversion",
				allColumns, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		DBVersion newItem = cursorToDBVersion(cursor);
		cursor.close();
		return newItem;
	}

	public List<DBVersion> getAllVersions() {
		List<DBVersion> versions = new ArrayList<DBVersion>();
		// Rows are ordered by _id, so the lowest id comes first in the returned list.
		Cursor cursor = database.query("dbversion", allColumns, null, null, null, null, "_id");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DBVersion version = cursorToDBVersion(cursor);
			versions.add(version);
			cursor.moveToNext();
		}
		cursor.close();
		return versions;
	}

	public Boolean existDBVersion(String value){
		Boolean r = false;
			final String sql = "select * from dbversion where version = ?";
			Cursor cursor = database.rawQuery(sql, new String[] { value });

		// moveToFirst is true only when at least one row matches, so any single match gives true.
		if(cursor.moveToFirst()){
			r = true;
		}
		cursor.close();
		return r;
	}
	
	private DBVersion cursorToDBVersion(Cursor cursor) {
		DBVersion version = new DBVersion();
		// Columns are read by position, in the order given by allColumns.
		version.setId(cursor.getInt(0));
		version.setVersion(cursor.getString(1));
		return version;
	}
}
