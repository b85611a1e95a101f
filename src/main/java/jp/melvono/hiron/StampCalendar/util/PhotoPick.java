package jp.melvono.hiron.StampCalendar.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 写真選択の許可確認とギャラリー起動（StampActivityと同じ手順）
 */
public class PhotoPick {

	// 許可がなければ要求して false。結果は requestCode で onRequestPermissionsResult に届く
	public static boolean checkPermission(Activity activity, String permission, int requestCode) {
		if (Build.VERSION.SDK_INT < 23
				|| ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
		return false;
	}

	// 画像の読み取り: API 32 までは READ_EXTERNAL_STORAGE、33 から READ_MEDIA_IMAGES
	public static boolean checkImagePermission(Activity activity, int requestCode) {
		return checkPermission(activity, Build.VERSION.SDK_INT < 33
				? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_IMAGES, requestCode);
	}

	// ギャラリーから選ぶ（結果は MyAction.REQUEST_GALLERY）
	public static void gallery(Activity activity) {
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT < 19) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			intent.setAction(Intent.ACTION_PICK);
		}
		intent.setType("image/*");
		activity.startActivityForResult(intent, MyAction.REQUEST_GALLERY);
	}
}
