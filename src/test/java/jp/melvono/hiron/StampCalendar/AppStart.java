/*
 * Boots the app's launcher activity under Robolectric with native graphics on a 411x891dp screen.
 * It prints the text of each visible TextView and renders the decor view into a PNG. The launcher
 * is found by resolving ACTION_MAIN with CATEGORY_LAUNCHER inside the app's own package, so no
 * activity class is named here.
 */
package jp.melvono.hiron.StampCalendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): opens the launcher activity as the host does, prints the texts on
 * its screen and saves a picture of its window to target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// get(0) takes the first match. With no launcher activity declared, this throws
		// IndexOutOfBoundsException.
		ResolveInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(context, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		// setup() runs the activity through create, start, resume and visible, so the window has a
		// laid-out decor view. Idling the main looper then runs posted work before the screen is
		// read.
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		System.out.println("== " + info.activityInfo.name + ": " + activity.getTitle());
		print(root);
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must exist there or
		// FileOutputStream fails.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen saved to " + png.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth-first and prints each non-empty TextView's text in child order.
	 * Whole subtrees that are hidden or off screen are skipped.
	 */
	private static void print(View view) {
		// only what lies on the screen: the pager keeps its neighbour pages off it
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
		}
	}
}
