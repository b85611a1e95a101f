/*
 * Tests the home-screen widget from configuration to taps. WidgetHost adds a WidgetProvider
 * instance and opens WidgetConfigure for its id. Picking a stamp type and pressing OK returns
 * RESULT_OK with the same widget id and draws the type's name and icon. The test then binds
 * ListViewAppWidgetRemoteViewsService with the intent held by the widget list's adapter, loads its
 * factory and reads the rows. It also checks that taps on the title and log areas start
 * StampActivity. Cancelling returns RESULT_CANCELED, stores no type and leaves the title empty.
 */
package jp.melvono.hiron.StampCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.MeasureDataSource;
import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;

@RunWith(RobolectricTestRunner.class)
public class StampWidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void pickedTypeShowsItsNameIconAndRecordsAndATapOpensItsStampScreen() throws Exception {
		TypeDataSource types = new TypeDataSource(app);
		types.open();
		Type milk = types.get(Measure.MEASURE_TYPE_MILK);
		// Turning on the real value with unit h makes each row show that value after the amount.
		milk.setWriteReal(1);
		milk.setUnitReal("h");
		types.update(milk);
		types.close();
		record(Measure.MEASURE_TYPE_MILK, 20240105, "08:30", 120, 1.5f, "ok");
		// The id of the later-dated record is kept so the test can check what the log area opens.
		int newest = record(Measure.MEASURE_TYPE_MILK, 20240106, "07:00", 80, 0f, "");

		Intent configure = WidgetHost.add(WidgetProvider.class);
		int id = configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		WidgetConfigure screen = (WidgetConfigure) WidgetHost.configure(configure);
		ListView list = screen.findViewById(R.id.list);
		shadowOf(list).performItemClick(2); // the third stamp of the bar: milk
		WidgetHost.tap(list.getRootView(), "OK");

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// A widget configuration screen hands the widget id back in its result, and it must match
		// the id it was opened for.
		assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		View widget = WidgetHost.view(id);
		assertEquals(milk.getName(), ((TextView) widget.findViewById(R.id.title)).getText().toString());
		assertEquals(Type.item_image[milk.getImage()],
				shadowOf(((ImageView) widget.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

		// the host binds the list service with the widget's intent and loads it, newest first
		ListView rows = widget.findViewById(R.id.listview);
		// getRemoteViewsServiceIntent is called by reflection to obtain the same intent the widget
		// list was given.
		Intent bind = ReflectionHelpers.callInstanceMethod(rows.getAdapter(), "getRemoteViewsServiceIntent");
		RemoteViewsFactory factory = Robolectric.buildService(ListViewAppWidgetRemoteViewsService.class, bind)
				.create().get().onGetViewFactory(bind);
		// onCreate runs before onDataSetChanged, and the rows are counted only after that load.
		factory.onCreate();
		factory.onDataSetChanged();
		assertEquals(2, factory.getCount());
		// Each row reads date, time and log. The date is month/day without padding, and the log
		// joins the amount in ml, the real value with one decimal and its unit, and the memo. So 0
		// shows as 0.0h and an empty memo leaves a trailing space.
		assertEquals("1/6 07:00 80ml 0.0h ", texts(factory.getViewAt(0).apply(app, rows)));
		assertEquals("1/5 08:30 120ml 1.5h ok", texts(factory.getViewAt(1).apply(app, rows)));

		widget.findViewById(R.id.title_layout).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(StampActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Measure.MEASURE_TYPE_MILK, started.getIntExtra("type_id", -1));
		widget.findViewById(R.id.log_layout).performClick();
		// A tap on the log area opens the newest record by its id.
		assertEquals(newest, shadowOf(app).getNextStartedActivity().getIntExtra("id", -1));
	}

	@Test
	public void cancelClosesWithoutAWidget() throws Exception {
		Intent configure = WidgetHost.add(WidgetProvider.class);
		int id = configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		WidgetConfigure screen = (WidgetConfigure) WidgetHost.configure(configure);
		ListView list = screen.findViewById(R.id.list);
		shadowOf(list).performItemClick(0);
		WidgetHost.tap(list.getRootView(), "キャンセル");

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// loadId gives -1 for this widget id because no type was saved for it.
		assertEquals(-1, WidgetConfigure.loadId(app, id));
		// The widget is still drawn after cancelling, but with an empty title.
		assertEquals("", ((TextView) WidgetHost.view(id).findViewById(R.id.title)).getText().toString());
	}

	private static int record(int type, int date, String time, int number, float real, String memo) {
		Measure m = new Measure();
		m.setType(type);
		m.setSdate(date);
		m.setStime(time);
		m.setNumber1(number);
		m.setReal(real);
		m.setMemo(memo);
		MeasureDataSource measures = new MeasureDataSource(RuntimeEnvironment.getApplication());
		measures.open();
		int id = measures.create(m).getId();
		measures.close();
		return id;
	}

	private static String texts(View row) {
		return ((TextView) row.findViewById(R.id.date)).getText() + " " + ((TextView) row.findViewById(R.id.time)).getText()
				+ " " + ((TextView) row.findViewById(R.id.log)).getText();
	}
}
