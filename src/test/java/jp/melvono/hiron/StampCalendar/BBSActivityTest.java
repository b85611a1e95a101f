/*
 * Runs BBSActivity and BBS against a local BoardServer, built with port 0 before each test and
 * stopped after it. Each test first stores the server's URL under bbs_url. Posts go in through
 * BBS.insert, and newer posts are listed first. The tests cover paging by ten behind a footer,
 * reuse of a recycled row, the post dialog, and the false result past the end.
 */
package jp.melvono.hiron.StampCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import board.BoardServer;
import jp.melvono.hiron.StampCalendar.util.BBS;
import jp.melvono.hiron.StampCalendar.util.MyPref;

@RunWith(RobolectricTestRunner.class)
public class BBSActivityTest {
	private BoardServer server;

	@Before
	public void startServer() throws Exception {
		// commit writes bbs_url synchronously, so the stored URL is in place before any activity
		// or BBS call in the test reads preferences.
		server = new BoardServer(0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("bbs_url", server.url()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Posts n entries numbered from 1, so entry n is the newest. Every insert must succeed or the
	 * test stops here.
	 */
	private void post(int n) {
		for (int i = 1; i <= n; i++) {
			assertTrue(new BBS().insert(RuntimeEnvironment.getApplication(), "user" + i, "title" + i, "message" + i));
		}
	}

	/**
	 * Positions go through the adapter, so they count rows in display order, newest first.
	 */
	private static String title(ListView list, int position) {
		return ((Map<?, ?>) list.getAdapter().getItem(position)).get("title").toString();
	}

	@Test
	public void readsTenAtATimeAndDropsTheFooterAtTheEnd() throws Exception {
		post(15);
		ActivityController<BBSActivity> controller = Robolectric.buildActivity(BBSActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.list);
		// With 15 posts, the first page holds 10 rows plus the footer, so the adapter counts 11
		// and title15 is on top.
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("title15", title(list, 0));

		// scrolling to the end loads the next page, then finds no more and drops the footer
		for (int tries = 0; tries < 600 && list.getFooterViewsCount() > 0; tries++) {
			list.setSelection(list.getAdapter().getCount() - 1);
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// At the end there is no footer and there are 15 rows, with the oldest post, title1, last
		// at index 14.
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(15, list.getAdapter().getCount());
		assertEquals("title1", title(list, 14));
	}

	@Test
	public void aDashTitleIsHiddenAlsoInARecycledRow() {
		post(1);
		assertTrue(new BBS().insert(RuntimeEnvironment.getApplication(), "user2", "-", "message2"));
		ListView list = Robolectric.buildActivity(BBSActivity.class).setup().get().findViewById(R.id.list);
		// Position 0 is the dash post and position 1 is title1. Passing title1's row back as
		// convertView checks that the row is reused and that its visible title gets hidden for
		// "-".
		View row = list.getAdapter().getView(1, null, list); // title1
		assertEquals(row, list.getAdapter().getView(0, row, list));
		assertEquals(View.GONE, row.findViewById(R.id.title).getVisibility());
		assertEquals("message2", ((TextView) row.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void postsWithNameTitleAndMessage() {
		// Saves "はなこ" as the stored user so the dialog's name field should start with it.
		MyPref.saveUserAndPass(RuntimeEnvironment.getApplication(), "はなこ", "");
		BBSActivity activity = Robolectric.buildActivity(BBSActivity.class).setup().get();
		activity.onClickPost(null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText user = dialog.findViewById(R.id.user);
		assertEquals("はなこ", user.getText().toString());
		// Pressing insert with an empty title must show a toast and keep the dialog open.
		dialog.findViewById(R.id.insert).performClick();
		assertEquals("タイトルを入力してください", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		user.setText("たろう");
		((EditText) dialog.findViewById(R.id.title)).setText("はじめまして");
		((EditText) dialog.findViewById(R.id.message)).setText("よろしく");
		// With every field filled, the post goes out. After the looper idles, the dialog is
		// closed, the list shows the new post first and the typed name is saved as the user.
		dialog.findViewById(R.id.insert).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		ListView list = activity.findViewById(R.id.list);
		assertEquals("はじめまして", title(list, 0));
		assertEquals("たろう", MyPref.loadUser(activity));
	}

	@Test
	public void listSaysFalseWhenNoMorePosts() {
		post(3);
		ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// start 0 with count 10 returns the three posts, newest first. start 10 finds none, so it
		// returns false and rows stays at 3.
		assertTrue(new BBS().list(RuntimeEnvironment.getApplication(), rows, 0, 10));
		assertEquals(3, rows.size());
		assertEquals("user3", rows.get(0).get("user"));
		assertFalse(new BBS().list(RuntimeEnvironment.getApplication(), rows, 10, 10));
		assertEquals(3, rows.size());
	}
}
