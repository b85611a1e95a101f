/*
 * Drives the share flow from end to end under Robolectric. An image share intent limited to this
 * app's package must resolve to SendActivity, whose list offers only the stamp types set to record
 * photos. Picking one and pressing OK starts StampActivity with that type id and the photo URI,
 * then closes the share screen. The second test first clears the photo flag on every active type
 * through TypeDataSource, so the screen shows its no-stamp message and OK starts nothing.
 */
package jp.melvono.hiron.StampCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;

@RunWith(RobolectricTestRunner.class)
public class SendActivityTest {
	private static final Uri PHOTO = Uri.parse("content://media/external/images/media/5");
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void sharedPhotoGoesToThePickedPhotoStamp() {
		// Because share() sets this app's package, resolution stays inside the app, so the first
		// match checked here must be SendActivity.
		Intent share = share();
		assertEquals(SendActivity.class.getName(),
				app.getPackageManager().queryIntentActivities(share, 0).get(0).activityInfo.name);
		SendActivity screen = Robolectric.buildActivity(SendActivity.class, share).setup().get();
		ListView list = screen.findViewById(R.id.list);
		// of the initial stamps only these two record photos
		assertEquals(2, list.getCount());
		assertEquals(Measure.MEASURE_TYPE_FOOD, ((Type) list.getItemAtPosition(0)).getId());
		assertEquals(Measure.MEASURE_TYPE_DIALY, ((Type) list.getItemAtPosition(1)).getId());

		// Position 1 is the diary type listed second above, so the started intent must carry that
		// id as "type_id" and the shared URI as the string extra "photo".
		shadowOf(list).performItemClick(1);
		WidgetHost.tap(list.getRootView(), "OK");
		Intent stamp = shadowOf(screen).getNextStartedActivity();
		assertEquals(StampActivity.class.getName(), stamp.getComponent().getClassName());
		assertEquals(Measure.MEASURE_TYPE_DIALY, stamp.getIntExtra("type_id", -1));
		assertEquals(PHOTO.toString(), stamp.getStringExtra("photo"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withNoPhotoStampItSaysSo() {
		TypeDataSource types = new TypeDataSource(app);
		types.open();
		// Turning the photo flag off on every active type leaves SendActivity no type to offer.
		for (Type t : types.getActiveData()) {
			t.setWritePhoto(0);
			types.update(t);
		}
		types.close();
		SendActivity screen = Robolectric.buildActivity(SendActivity.class, share()).setup().get();
		assertEquals("写真を記録するスタンプがありません。", ((TextView) screen.findViewById(R.id.message)).getText().toString());
		WidgetHost.tap(screen.getWindow().getDecorView(), "OK");
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	private Intent share() {
		return new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, PHOTO)
				.setPackage(app.getPackageName());
	}
}
