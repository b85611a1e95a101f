/*
 * Builds and shows a custom-themed alert dialog for the app. The title is the app name plus the
 * installed version, the body is an inflated layout with a thank-you line, and three buttons open
 * the store listing, a help page in a browser, or the in-app board activity. The Context passed in
 * must be an Activity, because the inflation parent is looked up through an Activity cast. Each
 * click handler captures that same Context to start its Intent.
 */
package jp.melvono.hiron.StampCalendar.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import jp.melvono.hiron.StampCalendar.BBSActivity;
import jp.melvono.hiron.StampCalendar.R;

/**
 * へるぷのダイアログ表示を行う
 */
public class AboutDialog {
	/**
	 * へるぷのダイアログを表示する
	 * 
	 * @param con 呼び出し元のActivity
	 */
	public void show_about(final Context con) {
		 
		// レイアウト設定
		final View view = LayoutInflater.from(con).inflate( 
			      R.layout.about_dialog, 
			      (ViewGroup) ((Activity)con).findViewById(R.id.info_dialog), 
			      false); 
		// The view was inflated with attachToRoot false, so it belongs to nothing until the
		// builder takes it here.
		AlertDialog.Builder ad = new AlertDialog.Builder(con,R.style.DialogCustomTheme);
		ad.setView(view);
		String appName = con.getString(R.string.app_name);
		try {
			// If the lookup throws NameNotFoundException, the title stays unset and the dialog
			// still shows, just without a version.
			PackageInfo packageInfo = con.getPackageManager().getPackageInfo(con.getPackageName(),PackageManager.GET_META_DATA);
			ad.setTitle(appName + " Ver."+packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		TextView textView_help = (TextView) view.findViewById(R.id.text1);
		textView_help.setText(appName+"をご利用ありがとうございます。");

		ad.setPositiveButton("Play Storeへ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Play Storeへ移動
				Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=jp.melvono.hiron.StampCalendar");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				con.startActivity(i);
			}
		});
		// Only this button catches a failed startActivity; it shows a long toast instead of
		// letting the exception escape the click.
		ad.setNeutralButton("使い方", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// ブラウザを起動する
				Uri uri = Uri.parse("http://help.example/entry-11900046935.html");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				try {
					con.startActivity(i);
				} catch (Exception e) {
					Toast.makeText(con, "ブラウザを起動できませんでした", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Starts BBSActivity by explicit class, so no external app is involved.
		ad.setNegativeButton("掲示板へ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 掲示板を起動する
				Intent i = new Intent(con, BBSActivity.class);
				con.startActivity(i);
			}
		});

		// Every call to show_about builds and shows a new dialog; no instance is kept.
		ad.create().show();
	}
}
