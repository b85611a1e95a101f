/*
 * Copies the app's SQLite database file, found through MySQLiteHelper.DATABASE_NAME, out to a
 * given file (fromDB) or replaces it with a given file (toDB). Both directions go through one
 * byte-for-byte copy().
 */
package jp.melvono.hiron.StampCalendar.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.melvono.hiron.StampCalendar.database.MySQLiteHelper;

public class DBCopy {
	public void fromDB(Context con, File toFile) throws IOException {
		File fromFile = new File(con.getDatabasePath(MySQLiteHelper.DATABASE_NAME).getAbsolutePath());
		copy(fromFile, toFile);
	}
	
	public void toDB(Context con, File fromFile) throws IOException {
		File toFile = new File(con.getDatabasePath(MySQLiteHelper.DATABASE_NAME).getAbsolutePath());
		copy(fromFile, toFile);
	}
	private void copy(File fromFile, File toFile) throws IOException {
		InputStream in = new FileInputStream(fromFile);  
		OutputStream out = null;
		try {
			out = new FileOutputStream(toFile);  
			byte[] buf = new byte[1024];  
			int len;  
			// Copies in 1024-byte chunks until read() returns -1 at end of file; FileOutputStream
			// truncates toFile first, so its old contents are fully replaced.
			while ((len = in.read(buf)) > 0) {  
				out.write(buf, 0, len);  
			}  
		} finally {
			// The input is closed even when opening the output failed, in which case out is still
			// null.
			in.close();  
			if (out != null) out.close();
		}
		
	}
}
