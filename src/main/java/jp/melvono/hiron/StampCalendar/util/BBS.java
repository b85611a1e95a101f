/*
 * Talks to the board server with HttpURLConnection calls made on the calling thread. The
 * constructor relaxes StrictMode for that thread, list appends decoded rows as maps keyed title,
 * date, user and message, and insert posts a form. Both calls report any failure only as false.
 */
package jp.melvono.hiron.StampCalendar.util;

import android.content.Context;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ユーザー掲示板との通信。サーバのアドレスは MyPref.getBBSUrl。
 * list: GET <url>/list?start=&count= は新しい順に1行1件「title\tdate\tuser\tmessage」(各値はURLエンコード)を返す。
 * insert: POST <url>/insert に user, title, message をフォームで送る。
 */
public class BBS {

	/**
	 * A StrictMode thread policy applies to the current thread only, so a BBS should be built on
	 * the thread that later calls list or insert.
	 */
	public BBS() {
		// BBSActivity は画面のスレッドから呼ぶので、AdMobStatus と同じく通信を許可する
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	// start件目からcount件を追加する。追加できなければ(もうない・エラー) false
	public boolean list(Context con, ArrayList<Map<String, Object>> rows, int start, int count) {
		try {
			URL url = new URL(MyPref.getBBSUrl(con) + "/list?start=" + start + "&count=" + count);
			HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
			// Any status other than 200 returns false without touching rows.
			if (httpcon.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			BufferedReader r = new BufferedReader(new InputStreamReader(httpcon.getInputStream(), "UTF-8"));
			int added = 0;
			for (String line; (line = r.readLine()) != null; ) {
				// The -1 limit keeps trailing empty fields, so "t\td\tu\t" still splits into four
				// values with an empty message. Lines with fewer than four fields are skipped
				// silently.
				String[] v = line.split("\t", -1);
				if (v.length < 4) continue;
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("title", URLDecoder.decode(v[0], "UTF-8"));
				row.put("date", URLDecoder.decode(v[1], "UTF-8"));
				row.put("user", URLDecoder.decode(v[2], "UTF-8"));
				row.put("message", URLDecoder.decode(v[3], "UTF-8"));
				rows.add(row);
				added++;
			}
			r.close();
			// An empty page, such as start=10 when only 3 posts exist, returns false so the caller
			// can stop paging. If an exception comes mid-read, the rows added so far stay in the
			// list and the result is false.
			return added > 0;
		} catch (Exception e) {
			return false;
		}
	}

	// 書込み
	public boolean insert(Context con, String user, String title, String message) {
		try {
			// Each field is form-encoded as UTF-8, so spaces become + and Japanese text becomes
			// percent escapes, matching the declared content type.
			String body = "user=" + URLEncoder.encode(user, "UTF-8")
					+ "&title=" + URLEncoder.encode(title, "UTF-8")
					+ "&message=" + URLEncoder.encode(message, "UTF-8");
			HttpURLConnection httpcon = (HttpURLConnection) new URL(MyPref.getBBSUrl(con) + "/insert").openConnection();
			httpcon.setRequestMethod("POST");
			httpcon.setDoOutput(true);
			httpcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = httpcon.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Only status 200 counts as success; any IO or encoding exception also yields false.
			return httpcon.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		}
	}
}
