package jp.melvono.hiron.StampCalendar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a photo's URI becomes its backup_photo path and how that path finds the photo again. */
@RunWith(RobolectricTestRunner.class)
public class MyStrageTest {
	Application app = RuntimeEnvironment.getApplication();
	MyStrage strage = new MyStrage();
	String root = strage.getExStorage(); // GoogleDriveActivity looks both roots up first
	String sd = strage.getMount_sd();

	@Test
	public void backupPathIsTheFilePathAndMapsUnderTheStorageRoot() {
		File photo = new File(root, "DCIM/a.jpg");
		assertEquals(photo.getPath(), strage.UriToPath(app, Uri.fromFile(photo).toString()));
		assertEquals("", strage.UriToPath(app, "http://example/a.jpg"));
		// upload: a path under the root stays, one relative to it is put under it
		assertEquals(photo.getPath(), strage.pathCheck(photo.getPath(), false));
		assertEquals(photo.getPath(), strage.pathCheck("/DCIM/a.jpg", false));
		// restore: a bare name lands at the root, and the folders of a path are made
		assertEquals(root + "/a.jpg", strage.pathCheck("a.jpg", true));
		assertEquals(root + "/Pictures/b.jpg", strage.pathCheck("/Pictures/b.jpg", true));
		assertTrue(new File(root, "Pictures").isDirectory());
	}

	@Test
	public void pathToUriFindsThePhotoOrKeepsTheOldUri() throws Exception {
		File photo = new File(sd, "DCIM/A.JPG");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] { 1 });
		String uri = Uri.fromFile(photo).toString();
		String old = "content://media/external/images/media/7";
		assertEquals(uri, strage.PathToUri(app, old, photo.getPath()));
		assertEquals(uri, strage.PathToUri(app, old, "/DCIM/A.JPG"));
		assertEquals(uri, strage.PathToUri(app, old, "/dcim/a.jpg"));
		assertEquals(old, strage.PathToUri(app, old, "/DCIM/gone.jpg"));
		assertEquals(photo.getPath(), strage.getBackupPath("/DCIM/A.JPG"));
		assertEquals(photo.getPath(), strage.getBackupPath("/dcim/a.jpg"));
		assertEquals("/DCIM/gone.jpg", strage.getBackupPath("/DCIM/gone.jpg"));
	}
}
