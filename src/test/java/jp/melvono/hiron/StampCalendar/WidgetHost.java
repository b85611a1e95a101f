package jp.melvono.hiron.StampCalendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * A launcher stand-in for the widget tests: it places a widget the way the host does, reading the
 * initial layout and the configure screen from the provider's appwidget-provider meta-data.
 */
final class WidgetHost {
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";

	/** Places a widget of the provider and returns the configure intent the host then starts. */
	static Intent add(Class<? extends AppWidgetProvider> provider) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		XmlResourceParser xml = pm.getReceiverInfo(new ComponentName(app, provider), PackageManager.GET_META_DATA)
				.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		while (xml.next() != XmlPullParser.START_TAG) ;
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
		// a launcher applies each update inside an AppWidgetHostView, which a remote list needs
		host.setAlwaysRecreateViewsDuringUpdate(true);
		int id = host.createWidget(provider, xml.getAttributeResourceValue(ANDROID, "initialLayout", 0));
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClassName(app, xml.getAttributeValue(ANDROID, "configure"))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}

	/** Starts the configure screen the intent names, as the host does. */
	static Activity configure(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	static View view(int id) {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
	}

	/** Taps the view under root that shows this text, as a user does. */
	static void tap(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) tap(((ViewGroup) root).getChildAt(i), text);
		}
	}
}
