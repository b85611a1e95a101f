/*
 * Reads and writes rows of an account table in a database file at a fixed absolute path, which it
 * opens directly. open must return non-null before any other method is used, because all of them
 * work on the database field that open sets. Each row maps to an Account through cursorToValue.
 */
package jp.melvono.hiron.StampCalendar.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class AccountDataSource {

	private static String DB_PATH = "/data/data/jp.melvono.hiron.Premium/databases/data.db";
	
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private String[] allColumns = { 
			"_id",
			"name",
			"status",
			"time"
	};

	public SQLiteDatabase open() {
		//データファイルのチェック
		File file = new File(DB_PATH);
		// If the file is missing, open returns null and leaves database unset.
		if(!file.exists()){
			return null;
		}
		database = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		return database;
	}

	public void close() {
		// The database is opened directly, so dbHelper may never be set
		if (dbHelper != null) {
			dbHelper.close();
		} else if (database != null) {
			database.close();
		}
	}

	public Account createAccount(Account value) {
		ContentValues values = new ContentValues();
		values.put("name", value.getName());
		values.put("status", value.getStatus());
		values.put("time", value.getTime());
		
		// insert returns the new row's id, which is then used to read the stored row back.
		long insertId = database.insert("account", null,
				values);
		Cursor cursor = database.query("account",
				allColumns, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		Account newItem = cursorToValue(cursor);
		cursor.close();
		return newItem;
	}
	
	public void updateAccount(Account value) {
		ContentValues values = new ContentValues();
		values.put("name", value.getName());
		values.put("status", value.getStatus());
		values.put("time", value.getTime());
		
		String whereClause = "_id = ?";  
		long id = value.getId();
		String[] whereArgs = { String.valueOf(id) };
		database.update("account", values, whereClause, whereArgs);

	}
	
	public Account getAccountStatus(String name) {

		final String sql = "select * from account where name = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { name });
		cursor.moveToFirst();
		// If no row has this name the method returns null; if several do, it returns the first
		// one.
		if(cursor.isAfterLast()){
			cursor.close();
			return null;
		}
		Account adapter = cursorToValue(cursor);
		cursor.close();
		return adapter;
	}
	
	public void deleteAccount(long id) {
		database.delete("account", "_id = " + id, null);
	}

	/**
	 * Columns are read by position, so they must come in the order _id, name, status, time.
	 * getAccountStatus uses select *, so the table's own column order must match.
	 */
	private Account cursorToValue(Cursor cursor) {
		Account adapter = new Account();
		adapter.setId(cursor.getInt(0));
		adapter.setName(cursor.getString(1));
		adapter.setStatus(cursor.getInt(2));
		adapter.setTime(cursor.getInt(3));
		return adapter;
	}
	
}
