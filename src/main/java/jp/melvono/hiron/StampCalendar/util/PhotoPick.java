package jp.melvono.hiron.StampCalendar.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 写真選択の許可確認、ギャラリーとカメラの起動
 */
public class PhotoPick {

	// 許可がなければ要求して false。結果は requestCode で onRequestPermissionsResult に届く
	public static boolean checkPermission(Activity activity, String permission, int requestCode) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
		return false;
	}

	// 画像の読み取り: API 32 までは READ_EXTERNAL_STORAGE、33 から READ_MEDIA_IMAGES
	public static boolean checkImagePermission(Activity activity, int requestCode) {
		return checkPermission(activity, Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
				? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_IMAGES, requestCode);
	}

	// ギャラリーから選ぶ（結果は MyAction.REQUEST_GALLERY）
	public static void gallery(Activity activity) {
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			intent.setAction(Intent.ACTION_PICK);
		}
		intent.setType("image/*");
		activity.startActivityForResult(intent, MyAction.REQUEST_GALLERY);
	}

	/**
	 * Starts the camera (result MyAction.REQUEST_CAPTURE_IMAGE). Unless the stored flag is 1, a
	 * MediaStore row is inserted and passed as EXTRA_OUTPUT, and its URI is returned; when the flag
	 * is 1, no output URI is given, picUri is returned as it is and the photo URI is expected back
	 * in the result data.
	 */
	public static Uri camera(Activity activity, Uri picUri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (MyPref.isNeedExtraOutput(activity) != 1) {
			ContentValues values = new ContentValues();
			values.put(Media.MIME_TYPE, "image/jpeg");
			picUri = activity.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
		}
		try {
			activity.startActivityForResult(intent, MyAction.REQUEST_CAPTURE_IMAGE);
		} catch (Exception e) {
			Toast.makeText(activity, "カメラを起動できませんでした", Toast.LENGTH_LONG).show();
		}
		return picUri;
	}
}
