/*
 * Reads and writes stamp type rows in the measuretype SQLite table. Each Type becomes
 * ContentValues for insert and update, and each row becomes a Type through cursorToValue. The
 * database field stays null until open() or addBackupColumn() assigns it, so one of them must run
 * before any query; close() releases the helper. The column-changing methods delegate to the
 * helper and act on that same database. Every query builds fresh Type objects, and nothing is
 * cached between calls.
 */
package jp.melvono.hiron.StampCalendar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TypeDataSource {
	// Database fields
	private SQLiteDatabase database;
	/**
	 * The order must match the indexes read in cursorToValue. The select * queries also rely on
	 * the table's own column order matching this list.
	 */
	private String[] allColumns = { "_id",  "name", "bar_order", "image_no", "image_path",
			"rotate", "wr_endtime", "wr_number", "wr_photo", "wr_else1", "wr_else2", "unit_number", "unit_real","backup_photo" };
	private MySQLiteHelper dbHelper;

	public TypeDataSource(Context context){
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException{
		database = dbHelper.getWritableDatabase();
	}

	public void close(){
		dbHelper.close();
	}

	public void checkNullColumn(){
		dbHelper.checkNullColumn(database,"measuretype");
	}

	/**
	 * Both new text columns default to empty strings, so rows that predate them read back as ''
	 * rather than null.
	 */
	public void addMeasureUnitColumn(){
		dbHelper.addColumn(database, "measuretype", "unit_number", "text default ''");
		dbHelper.addColumn(database, "measuretype", "unit_real", "text default ''");
	}

	/**
	 * Unlike the other methods, this one fetches the writable database itself, so it works even
	 * when open() was not called.
	 */
	public void addBackupColumn() {
		database = dbHelper.getWritableDatabase();
		dbHelper.addTypeBackupColumn(database);
	}

	/**
	 * Rows come back in _id order. An empty table yields an empty list; null is returned only if
	 * the query gives no cursor.
	 */
	public List<Type> getAllData(){
		List<Type> value = new ArrayList<Type>();

		Cursor cursor = database.query("measuretype", allColumns, null, null,
				null, null, "_id");
		if(cursor == null)
			return null;
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Type type = cursorToValue(cursor);
			value.add(type);
			cursor.moveToNext();
		}
		cursor.close();
		return value;
	}

	/**
	 * Applies no filter: every row is returned, sorted by bar_order instead of _id.
	 */
	public List<Type> getActiveData(){
		List<Type> value = new ArrayList<Type>();

		String query = "select * from measuretype order by  bar_order";
		Cursor cursor = database.rawQuery(query, null);
		if(cursor == null)
			return null;

		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Type type = cursorToValue(cursor);
			value.add(type);
			cursor.moveToNext();
		}
		cursor.close();
		return value;
	}

	
	/**
	 * Keeps only types whose wr_photo value is positive (for example 1), sorted by bar_order.
	 */
	public List<Type> getPhotoData(){
		List<Type> value = new ArrayList<Type>();

		String query = "select * from measuretype where "+
						"wr_photo>0 order by  bar_order";
		Cursor cursor = database.rawQuery(query, null);
		if(cursor == null)
			return null;

		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Type type = cursorToValue(cursor);
			value.add(type);
			cursor.moveToNext();
		}
		cursor.close();
		return value;
	}

	
	/**
	 * Inserts every field except id, so SQLite assigns _id, then re-reads the row so the returned
	 * Type carries the new key. The caller's object itself is left unchanged.
	 */
	public Type create(Type type) {
		ContentValues values = new ContentValues();
		values.put("name", type.getName());
		values.put("bar_order", type.getOrder());
		values.put("image_no", type.getImage());
		values.put("image_path", type.getImagePath());
		values.put("rotate", type.getRotate());
		values.put("wr_endtime", type.getWriteEndTime());
		values.put("wr_number", type.getWriteNumber());
		values.put("wr_photo", type.getWritePhoto());
		// getWriteReal goes to wr_else1 and getWriteElse to wr_else2. update and cursorToValue use
		// the same pairing, so a round trip keeps each value in its field.
		values.put("wr_else1", type.getWriteReal());
		values.put("wr_else2", type.getWriteElse());
		values.put("unit_number", type.getUnitNumber());
		values.put("unit_real", type.getUnitReal());
		values.put("backup_photo", type.getBackupPhoto());
		long insertId = database.insert("measuretype", null, values);
		Cursor cursor = database.query("measuretype", allColumns,
				"_id = " + insertId, null, null, null, null);
		if(cursor == null)
			return null;
		cursor.moveToFirst();
		type = cursorToValue(cursor);
		cursor.close();
		return type;
	}

	public void update(Type type) {
		ContentValues values = new ContentValues();
		values.put("name", type.getName());
		values.put("bar_order", type.getOrder());
		values.put("image_no", type.getImage());
		values.put("image_path", type.getImagePath());
		values.put("rotate", type.getRotate());
		values.put("wr_endtime", type.getWriteEndTime());
		values.put("wr_number", type.getWriteNumber());
		values.put("wr_photo", type.getWritePhoto());
		values.put("wr_else1", type.getWriteReal());
		values.put("wr_else2", type.getWriteElse());
		values.put("unit_number", type.getUnitNumber());
		values.put("unit_real", type.getUnitReal());
		values.put("backup_photo", type.getBackupPhoto());

		// The row is matched by the Type's id. If no row has it, nothing changes and no error is
		// raised.
		String[] selectionArgs = { String.valueOf(type.getId())};
		database.update("measuretype", values, "_id = ?", selectionArgs);		
	}
	
	/**
	 * Returns null when no row has this id.
	 */
	public Type get(int id){
		String query = "select * from measuretype where _id = "+id;
		Cursor cursor = database.rawQuery(query, null);
		if(cursor == null)
			return null;
		cursor.moveToFirst();
		if(!cursor.isAfterLast()){
			Type type = cursorToValue(cursor);
			cursor.close();
			return type;
		}
		cursor.close();
		return null;
	}

	/**
	 * An aggregate query returns exactly one row, so whenever a cursor exists, the value read from
	 * column 0 is what comes back.
	 */
	public int getMaxId(){
		String query = "select max(_id) from measuretype";
		Cursor cursor = database.rawQuery(query, null);
		if(cursor == null)
			return -1;
		cursor.moveToFirst();
		if(!cursor.isAfterLast()){
			int i = cursor.getInt(0);
			cursor.close();
			return i;
		}
		cursor.close();
		return -1;
	}

	/**
	 * Returns each type with at least one measure row whose type equals its _id and whose date
	 * equals the given value, sorted by bar_order. The exists test lists a type once however many
	 * measures match.
	 */
	public List<Type> getTodaysType(int date) {
		List<Type> value = new ArrayList<Type>();
		String query = "select * from measuretype where exists (select * from measure"+
						" where measuretype._id = measure.type and measure.date = "+date+")"+
						" order by  bar_order";
		Cursor cursor = database.rawQuery(query, null);
		if(cursor == null)
			return null;

		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Type type = cursorToValue(cursor);
			value.add(type);
			cursor.moveToNext();
		}
		cursor.close();
		return value;
	}

	/**
	 * Removes only the measuretype row; measure rows pointing at this type are not touched here.
	 */
	public void delete(int id) {
		database.delete("measuretype", "_id = " + id, null);		
	}

	/**
	 * Removes every type row in one statement.
	 */
	public void deleteAll() {
		database.delete("measuretype", null, null);		
	}

	/**
	 * Reads columns by position, so the cursor must follow the allColumns order, whether it comes
	 * from query or select *.
	 */
	private Type cursorToValue(Cursor cursor) {
		Type type = new Type();
		type.setId(cursor.getInt(0));
		type.setName(cursor.getString(1));
		type.setOrder(cursor.getInt(2));
		type.setImage(cursor.getInt(3));
		type.setImagePath(cursor.getString(4));
		type.setRotate(cursor.getInt(5));
		type.setWriteEndTime(cursor.getInt(6));
		type.setWriteNumber(cursor.getInt(7));
		type.setWritePhoto(cursor.getInt(8));
		type.setWriteReal(cursor.getInt(9));
		type.setWriteElse(cursor.getInt(10));
		type.setUnitNumber(cursor.getString(11));
		type.setUnitReal(cursor.getString(12));
		type.setBackupPhoto(cursor.getString(13));
		return type;
	}
	
}
