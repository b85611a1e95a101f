/*
 * Holds a file name and an integer type that callers set to one of the FILEINFO_ constants, which
 * are plain distinct int values.
 */
package jp.melvono.hiron.StampCalendar.util;

public class FileInfo {
	public static final int FILEINFO_DEFAULT0 = 0;
	public static final int FILEINFO_DEFAULT1 = 1;
	public static final int FILEINFO_DEFAULT2 = 2;
	public static final int FILEINFO_DEFAULT3 = 3;
	public static final int FILEINFO_UP = 6;
	public static final int FILEINFO_DIR = 7;
	public static final int FILEINFO_FILE = 8;
	public static final int FILEINFO_CREATE = 9;
	public static final int FILEINFO_GOOGLEDRIVE = 10;
	public static final int FILEINFO_CONVERT = 11;

	public String filename;			// ファイル名
	public int type;				// FILEINFO_XXXX
}
