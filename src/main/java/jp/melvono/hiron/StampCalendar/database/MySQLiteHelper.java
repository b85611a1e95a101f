/*
 * Defines the schema of calendar.db and creates it. Six create-table statements are built from
 * public column-name constants. onCreate runs them, then runs every SQL file under the asset
 * folder "sql", then each file under "sql/update" whose name is not yet a version row in
 * dbversion. Helper methods add a column only if it is missing, fill null text cells, and rebuild
 * all tables from a backup file. Every file-based path reads through readFile and splits the text
 * on ';', dropping pieces of ten characters or fewer. The stored Context is what gives these
 * methods access to the AssetManager.
 */
package jp.melvono.hiron.StampCalendar.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MySQLiteHelper extends SQLiteOpenHelper{

    /**
     * This value is passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on
     * an existing database file.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String DATABASE_NAME = "calendar.db";

    //テーブル
    //バージョン
	public static final String TABLE_DBVERSION = "dbversion";
	/**
	 * Every table's key column is named _id, the name Android's CursorAdapter expects for row ids.
	 */
	public static final String DBVERSION_COLUMN_ID = "_id";
	public static final String DBVERSION_COLUMN_VERSION = "version";

	//予定
	public static final String TABLE_PLAN = "plan";
	public static final String PLAN_COLUMN_ID = "_id";
	public static final String PLAN_COLUMN_TITLE = "title";
	public static final String PLAN_COLUMN_START_DATE = "sdate";
	public static final String PLAN_COLUMN_END_DATE = "edate";
	public static final String PLAN_COLUMN_WEEK = "week";
	public static final String PLAN_COLUMN_START_TIME = "stime";
	public static final String PLAN_COLUMN_END_TIME = "etime";
	public static final String PLAN_COLUMN_PERSON = "person";
	public static final String PLAN_COLUMN_TAG = "tag";
	public static final String PLAN_COLUMN_NOTIFY = "notify";
	public static final String PLAN_COLUMN_PLACE = "place";
	public static final String PLAN_COLUMN_MEMO = "memo";
	public static final String PLAN_COLUMN_REF = "ref";
	public static final String PLAN_COLUMN_WEIGHT = "weight";
	public static final String PLAN_COLUMN_NOTIFY_ID = "notify_id";
	public static final String PLAN_COLUMN_IMAGE = "image_no";
	public static final String PLAN_COLUMN_IMAGEPATH = "image_path";
	public static final String PLAN_COLUMN_ROTATE = "rotate";
	public static final String PLAN_COLUMN_BACKUP_PHOTO = "backup_photo";

	//人
	public static final String TABLE_PERSON = "person";
	public static final String PERSON_COLUMN_ID = "_id";
	public static final String PERSON_COLUMN_NAME = "name";
	public static final String PERSON_COLUMN_EMAIL = "email";
	public static final String PERSON_COLUMN_COLOR = "color";
	public static final String PERSON_COLUMN_BACKCOLOR = "backcolor";

	//タグ
	public static final String TABLE_TAG = "tag";
	public static final String TAG_COLUMN_ID = "_id";
	public static final String TAG_COLUMN_NAME = "name";
	public static final String TAG_COLUMN_COLOR = "color";
	public static final String TAG_COLUMN_BACKCOLOR = "backcolor";

	//アカウント
	public static final String TABLE_ACCOUNT = "account";
	public static final String ACCOUNT_COLUMN_ID = "_id";
	public static final String ACCOUNT_COLUMN_NAME = "name";
	public static final String ACCOUNT_COLUMN_STATUS = "status";
	public static final String ACCOUNT_COLUMN_TIME = "time";
	public static final String ACCOUNT_COLUMN_SPARE_INT = "spare_int";
	public static final String ACCOUNT_COLUMN_SPARE_STR = "spare_str";

	//測定項目
	public static final String TABLE_TYPE = "measuretype";
	public static final String TYPE_COLUMN_ID = "_id";
	public static final String TYPE_COLUMN_NAME = "name";
	public static final String TYPE_COLUMN_ORDER = "bar_order";
	public static final String TYPE_COLUMN_IMAGE = "image_no";
	public static final String TYPE_COLUMN_IMAGEPATH = "image_path";
	public static final String TYPE_COLUMN_ROTATE = "rotate";
	public static final String TYPE_COLUMN_WR_ENDTIME = "wr_endtime";
	public static final String TYPE_COLUMN_WR_NUMBER = "wr_number";
	public static final String TYPE_COLUMN_WR_PHOTO = "wr_photo";
	/**
	 * The Java names and SQL names differ here (WR_REAL is column wr_else1, WR_ELSE is wr_else2),
	 * so SQL must be built from these constants, not from the constant names.
	 */
	public static final String TYPE_COLUMN_WR_REAL = "wr_else1";
	public static final String TYPE_COLUMN_WR_ELSE = "wr_else2";
	public static final String TYPE_COLUMN_UNIT_NUMBER = "unit_number";
	public static final String TYPE_COLUMN_UNIT_REAL = "unit_real";
	public static final String TYPE_COLUMN_BACKUP_PHOTO = "backup_photo";

	//測定データ
	public static final String TABLE_MEASURE = "measure";
	public static final String MEASURE_COLUMN_ID = "_id";
	public static final String MEASURE_COLUMN_TYPE = "type";
	public static final String MEASURE_COLUMN_DATE = "date";
	public static final String MEASURE_COLUMN_START_TIME = "stime";
	public static final String MEASURE_COLUMN_TIME = "time";
	public static final String MEASURE_COLUMN_END_DATE = "edate";
	public static final String MEASURE_COLUMN_END_TIME = "etime";
	public static final String MEASURE_COLUMN_NUMBER1 = "number1";
	public static final String MEASURE_COLUMN_NUMBER2 = "number2";
	public static final String MEASURE_COLUMN_PHOTO = "photo";
	public static final String MEASURE_COLUMN_ROTATE = "rotate";
	public static final String MEASURE_COLUMN_MEMO = "memo";
	public static final String MEASURE_COLUMN_REAL = "real";
	public static final String MEASURE_COLUMN_BACKUP_PHOTO = "backup_photo";

	/**
	 * Date-like integer columns default to -1 and text columns to '', so a row inserted with few
	 * values still reads back without nulls in those columns.
	 */
	public static final String DATABASE_CREATE6= "create table "
		+ TABLE_MEASURE + "( "
        + MEASURE_COLUMN_ID + " integer primary key autoincrement, "
        + MEASURE_COLUMN_TYPE + " integer default -1, "
        + MEASURE_COLUMN_DATE + " integer default -1, "
        + MEASURE_COLUMN_START_TIME + " text default '', "
        + MEASURE_COLUMN_TIME + " integer default 0, "
        + MEASURE_COLUMN_END_DATE + " integer default -1, "
        + MEASURE_COLUMN_END_TIME + " text default '', "
        + MEASURE_COLUMN_NUMBER1 + " integer default 0, "
        + MEASURE_COLUMN_NUMBER2 + " integer default 0, "
        + MEASURE_COLUMN_PHOTO + " text default '', "
        + MEASURE_COLUMN_ROTATE + " integer default 0, "
        + MEASURE_COLUMN_MEMO + " text default '', "
        + MEASURE_COLUMN_REAL + " real default 0.0, "
        + MEASURE_COLUMN_BACKUP_PHOTO + " text default ''"
        + ");";

    /**
     * image_no is the only column here with no default, so it is null unless an insert supplies
     * it.
     */
    private static final String DATABASE_CREATE5= "create table "
			+ TABLE_TYPE + "( "
	        + TYPE_COLUMN_ID + " integer primary key autoincrement, "
	        + TYPE_COLUMN_NAME + " text default '', "
	        + TYPE_COLUMN_ORDER + " integer default 0, "
	        + TYPE_COLUMN_IMAGE + " integer, "
	        + TYPE_COLUMN_IMAGEPATH + " text default '', "
	        + TYPE_COLUMN_ROTATE + " integer default 0, "
			+ TYPE_COLUMN_WR_ENDTIME + " integer default 0, "
			+ TYPE_COLUMN_WR_NUMBER + " integer default 0, "
			+ TYPE_COLUMN_WR_PHOTO + " integer default 0, "
			+ TYPE_COLUMN_WR_REAL + " integer default 0, "
			+ TYPE_COLUMN_WR_ELSE + " integer default 0, "
			+ TYPE_COLUMN_UNIT_NUMBER + " text default '', "
			+ TYPE_COLUMN_UNIT_REAL + " text default '', "
	        + TYPE_COLUMN_BACKUP_PHOTO + " text default ''"
	        + ");";

    private static final String DATABASE_CREATE4 = "create table "
        + TABLE_TAG + "( "
        + TAG_COLUMN_ID + " integer primary key autoincrement, "
        + TAG_COLUMN_NAME + " text default '', "
        + TAG_COLUMN_COLOR + " integer, "
        + TAG_COLUMN_BACKCOLOR + " integer"
        + ");";

    private static final String DATABASE_CREATE3= "create table "
    	+ TABLE_PERSON + "( "
    	+ PERSON_COLUMN_ID + " integer primary key autoincrement, "
    	+ PERSON_COLUMN_NAME + " text default '', "
    	+ PERSON_COLUMN_EMAIL + " text default '', "
    	+ PERSON_COLUMN_COLOR + " integer, "
    	+ PERSON_COLUMN_BACKCOLOR + " integer"
    	+ ");";

    /**
     * image_no defaults to -2, the same value Plan uses for its image field, so a default row and
     * a new Plan agree.
     */
    private static final String DATABASE_CREATE2= "create table "
        + TABLE_PLAN + "( "
        + PLAN_COLUMN_ID + " integer primary key autoincrement, "
        + PLAN_COLUMN_TITLE + " text default '', "
        + PLAN_COLUMN_START_DATE + " integer default -1, "
        + PLAN_COLUMN_END_DATE + " integer default -1, "
        + PLAN_COLUMN_WEEK + " integer default -1, "
        + PLAN_COLUMN_START_TIME + " text default '', "
        + PLAN_COLUMN_END_TIME + " text default '', "
        + PLAN_COLUMN_PERSON + " integer default -1, "
        + PLAN_COLUMN_TAG + " integer default -1, "
        + PLAN_COLUMN_NOTIFY + " integer default -1, "
        + PLAN_COLUMN_REF + " text default '', "
        + PLAN_COLUMN_WEIGHT + " integer default -1, "
        + PLAN_COLUMN_NOTIFY_ID + " integer default -1, "
        + PLAN_COLUMN_PLACE + " text default '', "
        + PLAN_COLUMN_MEMO + " text default '', "
        + PLAN_COLUMN_IMAGE + " integer default -2, "
        + PLAN_COLUMN_IMAGEPATH + " text default '', "
        + PLAN_COLUMN_ROTATE + " integer default 0, "
        + PLAN_COLUMN_BACKUP_PHOTO + " text default ''"
        + ");";

	/**
	 * version holds names that existDBVersion compares against asset file names in sql/update; not
	 * null keeps every row comparable.
	 */
	private static final String DATABASE_CREATE1= "create table "
	        + TABLE_DBVERSION + "( "
	        + DBVERSION_COLUMN_ID + " integer primary key autoincrement, "
	        + DBVERSION_COLUMN_VERSION + " text not null"
	        + ");";

	//コンテキスト
	private Context mContext;

	//コンストラクタ
    public MySQLiteHelper(Context context) {
        // The null CursorFactory selects the default cursors; the database is created or opened
        // only when a readable or writable database is first requested.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    //新規DB作成
    @Override
    public void onCreate(SQLiteDatabase database) {
        // The tables are created first, so the asset scripts that follow run against all six
        // tables.
        database.execSQL(DATABASE_CREATE1);
        database.execSQL(DATABASE_CREATE2);
        database.execSQL(DATABASE_CREATE3);
        database.execSQL(DATABASE_CREATE4);
        database.execSQL(DATABASE_CREATE5);
        database.execSQL(DATABASE_CREATE6);

        // An IOException here is only printed, and the tables created above remain in place.
        try {
			execSql(database, "sql");
	        // Runs after the base scripts, so an update file whose name matches a version row,
	        // including one inserted by those scripts, is skipped.
	        updateSql(database, "sql/update");
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    //カラムがnullならテキストのカラムを''にする
    public void checkNullColumn(SQLiteDatabase database, String table){
        Cursor cursor = database.rawQuery("PRAGMA table_info("+ table + ");", null);
        for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext() ){
            // The declared type must be exactly "text" (case-sensitive), which every text column
            // created in this class satisfies; for example, 'update plan set memo='' where memo is
            // null;'.
            if("text".equals(cursor.getString(2))){
    			String column = cursor.getString(1);
    			database.execSQL("update " + table + " set " + column + "='' where " + column + " is null;");
            }
        }
        cursor.close();
    }
    //測定データにバックアップ用の列を追加する、すでにあれば追加しない
    public void addMeasureBackupColumn(SQLiteDatabase database){
        // Checks the column list first because ALTER TABLE ADD COLUMN fails if the column already
        // exists; this makes repeated calls a no-op.
        Cursor cursor = database.rawQuery("PRAGMA table_info("+ TABLE_MEASURE + ");", null);
        for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext() ){
            if(MEASURE_COLUMN_BACKUP_PHOTO.equals(cursor.getString(1))){
    			cursor.close();
        		return;
            }
        }
        cursor.close();
        database.execSQL("alter table " + TABLE_MEASURE + " add column " + MEASURE_COLUMN_BACKUP_PHOTO + " text default '';");
    }

    //測定タイプにバックアップ用の列を追加する、すでにあれば追加しない
    public void addTypeBackupColumn(SQLiteDatabase database){
        // Same check-then-alter pattern as for the measure table, applied to measuretype.
        Cursor cursor = database.rawQuery("PRAGMA table_info("+ TABLE_TYPE + ");", null);
        for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext() ){
            if(TYPE_COLUMN_BACKUP_PHOTO.equals(cursor.getString(1))){
    			cursor.close();
        		return;
            }
        }
        cursor.close();
        database.execSQL("alter table " + TABLE_TYPE + " add column " + TYPE_COLUMN_BACKUP_PHOTO + " text default '';");
    }
    //予定にバックアップ用の列を追加する、すでにあれば追加しない
    public void addPlanBackupColumn(SQLiteDatabase database){
        // Same check-then-alter pattern, applied to the plan table.
        Cursor cursor = database.rawQuery("PRAGMA table_info("+ TABLE_PLAN + ");", null);
        for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext() ){
            if(PLAN_COLUMN_BACKUP_PHOTO.equals(cursor.getString(1))){
    			cursor.close();
        		return;
            }
        }
        cursor.close();
        database.execSQL("alter table " + TABLE_PLAN + " add column " + PLAN_COLUMN_BACKUP_PHOTO + " text default '';");
    }

    //テーブルが存在するか
    public Boolean existTable(SQLiteDatabase database, String table){
    	Boolean ret = false;
        // The table name is bound as a parameter and matched against sqlite_master entries of type
        // 'table'.
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?;", new String[]{ String.valueOf(table) });
        // COUNT(*) yields exactly one row, so moveToFirst needs no check before getInt(0).
        cursor.moveToFirst();
        if(cursor.getInt(0) == 1){ ret = true; }
        cursor.close();
        return ret;
    }

    //列追加
    public void addColumn(SQLiteDatabase database, String table, String add_column, String type_and_default){
        // Generalises the backup-column helpers. For example, addColumn(db, "plan", "rotate",
        // "integer default 0") issues 'alter table plan add column rotate integer default 0;' only
        // if rotate is absent.
        Cursor cursor = database.rawQuery("PRAGMA table_info("+ table + ");", null);
        for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext() ){
            if(add_column.equals(cursor.getString(1))){
    			cursor.close();
        		return;
            }
        }
        cursor.close();
        database.execSQL("alter table " + table + " add column " + add_column + " " + type_and_default + ";");
    }

    //DBアップグレード
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// No per-version steps exist; the upgrade runs the same sequence as first creation.
    	onCreate(db);
    }

	//フォルダ内のファイルをすべて読み込み、実行する
    private void execSql(SQLiteDatabase db, String foloder) throws IOException {
        AssetManager assets = mContext.getResources().getAssets();
        try {
        	// Every file the AssetManager lists in the folder is run in the listed order, and each
        	// file is split into statements on ';'.
        	String[] files= assets.list(foloder);
        	for(int i=0;i < files.length;i++){
        		InputStream IS = assets.open("" + foloder + "/" + files[i]);
        		String []SQL = readFile(IS).split(";");
        		for(String query : SQL) {
                    // Drops fragments of ten characters or fewer, such as the lone "\n" left after
                    // the final ';' of a file ending in ");\n".
                    if(query.length() > 10){
                    	db.execSQL(query);
                    }
                }
        	}
        } catch (IOException e) {
			e.printStackTrace();
		}
    }

    //フォルダ内のファイルをしらべていなければ読み込み、実行する
    public void updateSql(SQLiteDatabase db, String foloder) throws IOException {
        AssetManager assets = mContext.getResources().getAssets();
        try {
        	String[] files= assets.list(foloder);
        	for(int i=0;i < files.length;i++){
        		String mfname = files[i];
                //すでにあるか
        		if(existDBVersion(db, mfname)){continue;}
        		InputStream IS = assets.open("" + foloder + "/" + mfname);
        		String []SQL = readFile(IS).split(";");
        		for(String query : SQL) {
                    if(query.length() > 10){
                    	db.execSQL(query);
                    }
                }
        	}
        } catch (IOException e) {
			e.printStackTrace();
		}
    }

	//あるか
	private Boolean existDBVersion(SQLiteDatabase db, String version){
		Boolean ret = false;
		// Any matching row counts, so duplicate version rows still give true.
		Cursor cursor = db.rawQuery("select * from " + TABLE_DBVERSION + " where " + DBVERSION_COLUMN_VERSION + " = ?", new String[]{ String.valueOf(version) });
		if(cursor.moveToFirst()){
			ret = true;
		}
		cursor.close();
		return ret;
	}

	//データ追加
	public void adddata(SQLiteDatabase db, String filename) throws IOException {
        AssetManager assets = mContext.getResources().getAssets();
        try {
        	// Runs one named file from the "sql" asset folder with the same split and length
        	// filter as execSql, with no dbversion check.
        	InputStream IS = assets.open("sql/" + filename);
        	String []SQL = readFile(IS).split(";");
        	for(String query : SQL) {
                if(query.length() > 10){
                	db.execSQL(query);
                }
        	}
        } catch (IOException e) {
			e.printStackTrace();
		}
    }

	//バックアップ復元
	public void restoreBackup(SQLiteDatabase db, String backuppath) throws IOException {
        try {
        	// The file is read before anything is dropped, so a missing or unreadable backup
        	// leaves the current data in place and the IOException reaches the caller.
        	String []SQL = readFile(new FileInputStream(backuppath)).split(";");
        	//今のデータを削除
        	db.execSQL("DROP TABLE IF EXISTS "+ TABLE_DBVERSION);
        	// All six tables are dropped, and recreated below, before the backup statements replay
        	// into empty tables.
        	db.execSQL("DROP TABLE IF EXISTS "+ TABLE_PLAN);
        	db.execSQL("DROP TABLE IF EXISTS "+ TABLE_PERSON);
        	db.execSQL("DROP TABLE IF EXISTS "+ TABLE_TAG);
        	db.execSQL("DROP TABLE IF EXISTS "+ TABLE_TYPE);
        	db.execSQL("DROP TABLE IF EXISTS "+ TABLE_MEASURE);

            //テーブルをつくる
        	db.execSQL(DATABASE_CREATE1);
            // The tables are recreated from the current definitions, so columns added here since
            // the backup was made exist with their defaults.
            db.execSQL(DATABASE_CREATE2);
            db.execSQL(DATABASE_CREATE3);
            db.execSQL(DATABASE_CREATE4);
            db.execSQL(DATABASE_CREATE5);
            db.execSQL(DATABASE_CREATE6);

        	// Each statement is tried on its own, so one failure does not stop the rest; a
        	// create-table statement in the backup for one of these six tables fails because the
        	// table now exists.
        	for(String query : SQL) {
                if(query.length() > 10){
    	        	try {
    	                db.execSQL(query);
    	            } catch (Exception e1) {
    					//実行できない文は無視する
    				}
                }
        	}
        } catch (IOException e) {
			e.printStackTrace();
			// The exception is printed and rethrown so the caller learns the restore failed.
			throw e;
		}
    }

	//読み込み
	private String readFile(InputStream IS) throws IOException {
        BufferedReader br = null;
        try {
        	// Both the asset scripts and backup files are decoded as Shift_JIS; text in another
        	// encoding, such as non-ASCII UTF-8, decodes to the wrong characters.
        	br = new BufferedReader(new InputStreamReader(IS, "SJIS"));
            StringBuilder sb = new StringBuilder();
            for(;;){
            	String line = br.readLine();
                if(line != null){
                	// readLine strips line terminators, so "\n" is appended back. Without it,
                	// "create table\nplan" would join into "create tableplan".
                	sb.append(line + "\n");
                }else{
                	break;
                }
            }
            return sb.toString();
        }finally{
        	// Closing the BufferedReader also closes the wrapped InputStreamReader and the stream
        	// passed in, so callers do not close it.
        	if(br != null){
            	br.close();
        	}
        }
	}

}
