/*
 * Reports whether external storage can be both read and written. When it cannot, it tells the user
 * why with a long toast chosen from the current storage state. Callers get true only for the
 * read-write mounted state and false for every other state, so a false result has already been
 * explained to the user on screen.
 */
package jp.melvono.hiron.StampCalendar.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

public class SDCheck {
	
	/**
	 * Each state string is compared case-insensitively against the platform constants. The first
	 * match picks the message, and con is used only to show that toast.
	 */
	public boolean check(Context con) {
		String sdstate = Environment.getExternalStorageState();
		if (sdstate.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			// SDカードの状態：読み書き可能
			return true;
		} else if (sdstate.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			// SDカードの状態：読み取り専用で書き込み不可
			Toast.makeText(con, "SDカードが装着されていますが、読み取り専用・書き込み不可です", Toast.LENGTH_LONG).show();
		} else if (sdstate.equalsIgnoreCase(Environment.MEDIA_REMOVED)) {
			// SDカードの状態：未装着
			// Environment#getExternalStorageDirectoryメソッドで取得したパスが存在しません
			Toast.makeText(con, "SDカードが装着されていません", Toast.LENGTH_LONG).show();
		} else if (sdstate.equalsIgnoreCase(Environment.MEDIA_SHARED)) {
			// SDカードの状態：PCとUSB接続中
			// USBコネクタにPCが接続されていて、端末自身がUSBマスストレージとして認識されています
			Toast.makeText(con, "SDカードが装着されていますが、USBストレージとしてPCなどにマウント中です", Toast.LENGTH_LONG).show();
		} else if (sdstate.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)) {
			// SDカードの状態：アンマウント前に取り外し
			// SDカードがアンマウントされる前に取り出されました
			Toast.makeText(con, "SDカードのアンマウントをする前に、取り外しました", Toast.LENGTH_LONG).show();
		} else if (sdstate.equalsIgnoreCase(Environment.MEDIA_CHECKING)) {
			// SDカードの状態：チェック中
			Toast.makeText(con, "SDカードのチェック中です", Toast.LENGTH_LONG).show();
		} else if (sdstate.equalsIgnoreCase(Environment.MEDIA_NOFS)) {
			// SDカードの状態：ファイルシステムなし
			// 空もしくはサポートされていないファイルシステムが利用されています
			Toast.makeText(con, "SDカードは装着されていますが、サポートされていないファイルシステムを利用しています", Toast.LENGTH_LONG).show();
		} else if (sdstate.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)) {
			// SDカードの状態：マウント不可能
			// マウントポイントが利用できません
			Toast.makeText(con, "SDカードは装着されていますが、マウントすることができません", Toast.LENGTH_LONG).show();
		} else if (sdstate.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)) {
			// SDカードの状態：アンマウント
			Toast.makeText(con, "SDカードは存在していますが、マウントすることができません", Toast.LENGTH_LONG).show();
		} else {
			// Any state not matched above falls through to this generic message, so a false return
			// always comes with some toast.
			Toast.makeText(con, "SDカードは利用不可能です", Toast.LENGTH_LONG).show();
		}
	
		return false;
	}
}
