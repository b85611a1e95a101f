/*
 * Walks the type editor from the month screen's gear button through adding, renaming, switching an
 * icon to a gallery photo, reordering and deleting, then checks the stored types and the rebuilt
 * icon bar. Each step clicks a row child or a dialog button and idles the main looper, so the next
 * dialog is showing before latest() reads it. Stored state is read back through TypeDataSource and
 * MeasureDataSource. The month screen is stopped while the editor runs and restarted after the
 * editor's result has been delivered.
 */
package jp.melvono.hiron.StampCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.MeasureDataSource;
import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;
import jp.melvono.hiron.StampCalendar.util.MyAction;

@RunWith(RobolectricTestRunner.class)
public class IconEditActivityTest {

	@Test
	public void typesEditedFromTheGearButtonShowInTheMonthIconBar() {
		ActivityController<MonthCalendarActivity> monthCtl = Robolectric.buildActivity(MonthCalendarActivity.class).setup();
		MonthCalendarActivity month = monthCtl.get();
		List<Type> before = types();
		LinearLayout bar = (LinearLayout) month.findViewById(R.id.icon_bar);
		// The bar has three more children than there are active types.
		assertEquals(before.size() + 3, bar.getChildCount());

		// gear button: after the type buttons and the stamp toggle
		bar.getChildAt(before.size() + 1).performClick();
		IntentForResult started = shadowOf(month).getNextStartedActivityForResult();
		assertEquals(IconEditActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(MyAction.ACTIVITY_CREATE, started.requestCode);
		// The month screen stays stopped until the editor's result is handed back.
		monthCtl.pause().stop();

		ActivityController<IconEditActivity> ctl = Robolectric.buildActivity(IconEditActivity.class, started.intent).setup();
		IconEditActivity act = ctl.get();

		// add "散歩" and pick icon 10; add "水分" and keep the default icon
		act.findViewById(R.id.add_button).performClick();
		fillAndOk("散歩");
		// After the name is confirmed, an icon picker opens as a grid. Clicking position 10 gives
		// the type image 10.
		GridView grid = (GridView) shadowOf(latest()).getView();
		grid.performItemClick(grid.getChildAt(10), 10, 10);
		idle();
		act.findViewById(R.id.add_button).performClick();
		fillAndOk("水分");
		// The negative button closes the picker and keeps the default icon.
		click(latest(), DialogInterface.BUTTON_NEGATIVE);

		List<Type> added = types();
		assertEquals(before.size() + 2, added.size());
		Type walk = added.get(added.size() - 2);
		assertEquals("散歩", walk.getName());
		assertEquals(10, walk.getImage());
		// New types take the order after the previous last type, one step apart.
		assertEquals(before.get(before.size() - 1).getOrder() + 1, walk.getOrder());
		assertEquals("水分", added.get(added.size() - 1).getName());
		assertEquals(walk.getOrder() + 1, added.get(added.size() - 1).getOrder());
		MeasureDataSource mds = new MeasureDataSource(act);
		mds.open();
		Measure m = new Measure();
		// A record of the walk type, so the delete step can be checked to remove its records too.
		m.setType(walk.getId());
		m.setSdate(20240101);
		mds.create(m);
		mds.close();

		// rename "水分" and record a number in 杯
		row(act, "水分").getChildAt(1).performClick();
		AlertDialog edit = latest();
		((EditText) edit.findViewById(R.id.name)).setText("水分補給");
		// Choosing to record a number reveals the unit field, and this is checked before the unit
		// is typed.
		edit.findViewById(R.id.number).performClick();
		assertTrue(edit.findViewById(R.id.unit_number_layout).isShown());
		((EditText) edit.findViewById(R.id.unit_number)).setText("杯");
		click(edit, DialogInterface.BUTTON_POSITIVE);

		// its icon becomes a photo from the gallery
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage and this permission let the icon dialog go to the gallery.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The resolver serves a small PNG for the picked uri, so the icon can be decoded into a
		// bitmap.
		shadowOf(act.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png()));
		row(act, "水分補給").getChildAt(0).performClick();
		// NEUTRAL is the gallery choice. It starts ACTION_PICK with REQUEST_GALLERY.
		click(latest(), DialogInterface.BUTTON_NEUTRAL);
		IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MyAction.REQUEST_GALLERY, pick.requestCode);
		shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

		// two places up (past 散歩 and 日記), then delete 散歩 with its record
		row(act, "水分補給").getChildAt(2).performClick();
		row(act, "水分補給").getChildAt(2).performClick();
		// Child 4 of a row is the delete button, and POSITIVE confirms it.
		row(act, "散歩").getChildAt(4).performClick();
		click(latest(), DialogInterface.BUTTON_POSITIVE);

		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		Intent result = shadowOf(act).getResultIntent();
		// Action 1 tells the month screen that the types changed.
		assertEquals(1, result.getExtras().getInt("action"));

		List<Type> after = types();
		// Two types were added and one was deleted, so there is one more than at the start.
		assertEquals(before.size() + 1, after.size());
		Type water = after.get(after.size() - 2);
		assertEquals("水分補給", water.getName());
		assertEquals(1, water.getWriteNumber());
		assertEquals("杯", water.getUnitNumber());
		assertEquals(-1, water.getImage());
		assertEquals(uri.toString(), water.getImagePath());
		// After two moves up, the type that was last before the test is last again.
		assertEquals(before.get(before.size() - 1).getId(), after.get(after.size() - 1).getId());
		mds.open();
		// Deleting the type also removed the record stored for it.
		assertEquals(0, mds.getTypeData(walk.getId()).size());
		mds.close();

		// back on the month screen
		shadowOf(month).receiveResult(started.intent, shadowOf(act).getResultCode(), result);
		// The result arrives before the restart, so the bar is rebuilt from the new types.
		monthCtl.restart().resume();
		bar = (LinearLayout) month.findViewById(R.id.icon_bar);
		assertEquals(after.size() + 3, bar.getChildCount());
		for (int i = 0; i < after.size(); i++) {
			// Each type button is tagged with its type id, in the stored order.
			assertEquals(String.valueOf(after.get(i).getId()), bar.getChildAt(i).getTag());
		}
		ImageButton waterButton = (ImageButton) bar.getChildAt(after.size() - 2);
		// The gallery photo is shown as a bitmap, not as a built-in icon.
		assertTrue(waterButton.getDrawable() instanceof BitmapDrawable);
	}

	private static List<Type> types() {
		TypeDataSource ds = new TypeDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		List<Type> list = ds.getActiveData();
		ds.close();
		return list;
	}

	/**
	 * A row matches on the text of its child 1. A missing row throws, which fails the test with
	 * the name.
	 */
	private static LinearLayout row(IconEditActivity act, String name) {
		LinearLayout list = (LinearLayout) act.findViewById(R.id.icon_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) list.getChildAt(i);
			if (name.equals(((TextView) row.getChildAt(1)).getText().toString())) return row;
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * Idling first lets a dialog started by the last click come up before it is read.
	 */
	private static AlertDialog latest() {
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void fillAndOk(String name) {
		AlertDialog dialog = latest();
		((EditText) dialog.findViewById(R.id.name)).setText(name);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 40×40 bitmap is enough. PNG is lossless, so the quality of 100 has no effect.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
