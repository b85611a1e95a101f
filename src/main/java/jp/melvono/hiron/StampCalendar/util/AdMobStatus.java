/*
 * Fetches a one-digit value from a status page over HTTP on a background thread and stores it in
 * the default SharedPreferences under "admob_status". set() checks connectivity, stores the
 * context in a field and starts a thread whose runnable calls connectServer(). connectServer()
 * reads the whole body through getResponse() and saves its first character through
 * saveAdMobStatus(). loadAdMobStatus() reads the saved value back, or 3 when nothing has been
 * saved yet.
 */
package jp.melvono.hiron.StampCalendar.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdMobStatus {

	String get_from = "http://status-host.example/AdMob/StampCalendar.html";
	private Context _context;
	private final String USER_AGENT = "Mozilla/5.0";
	
	/**
	 * Runs on the thread started by set(); any exception from the fetch is swallowed, so a failed
	 * request leaves the stored value unchanged.
	 */
	private Runnable runnable = new Runnable(){  
	      public void run(){ 
	    	  try {
	  			connectServer(_context);
	    	  }
	    	  catch(Exception e) {	 
	    	  }
	      }
	  };

	public AdMobStatus() {
		// On SDKs newer than Gingerbread, replaces the calling thread's StrictMode policy with one
		// that permits every operation.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);	
		}
	}
	
	public void set(Context con) {
		ConnectivityManager cm = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo ni = cm.getActiveNetworkInfo();  
		if (ni == null || !ni.isConnected()) {
			return;
		}
		// The context is stored before the thread starts so the runnable can read it; with no
		// active connection, set() returns without storing it or starting a thread.
		_context = con;
		new Thread(runnable).start();
	}
	
	private void connectServer(Context con) {
		try {
			String responseData;
			URL url = new URL(get_from);
			HttpURLConnection httpcon = (HttpURLConnection)url.openConnection();
			httpcon.setRequestMethod("GET");
			httpcon.setRequestProperty("User-Agent", USER_AGENT);
			httpcon.setRequestProperty("Accept-Charset", "UTF-8");
			responseData = getResponse(httpcon);
			if (responseData == null || responseData.length() == 0) {
				return;
			}
			// Only the first character is used: a body of "2\n" saves 2. A non-digit first
			// character throws NumberFormatException, caught below, so nothing is saved.
			int ret = Integer.valueOf(responseData.substring(0, 1));
			saveAdMobStatus(con, ret);
			Log.v("StampCalendar", "saveAdMobStatus:"+ret);
			
		}	catch(Exception e)	{
			//no action
		}
	}
	
	private String getResponse(HttpURLConnection httpcon) {
		try {
			InputStream in = httpcon.getInputStream();
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuffer sb = new StringBuffer();
			while(true) {
				// Reads one character at a time until read() returns -1 at end of stream. An
				// IOException returns null, which connectServer treats like an empty body.
				int ch = r.read();
				if (ch < 0) {
					break;
				}
				sb.append((char)ch);
			}
			r.close();
			return sb.toString();
		} catch (IOException e) {
			return null;
		} finally {
			httpcon.disconnect();
		}
	}
	
	public static void saveAdMobStatus(Context con, int ordinal) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(con).edit();		
		editor.putInt("admob_status", ordinal);
		editor.commit();
	}
	
	public static int loadAdMobStatus(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getInt("admob_status", 3);	
	}
	
}
