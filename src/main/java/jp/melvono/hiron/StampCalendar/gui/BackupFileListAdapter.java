/*
 * Adapts a list of FileInfo entries to filelist_row rows, each showing the entry's file name and
 * an icon picked by its type. Up, directory and convert entries get the folder icon, file and
 * create entries get the backup-file icon, and the Google Drive entry gets its own icon. The
 * adapter keeps the same list it hands to ArrayAdapter and reads rows from it by position.
 */
package jp.melvono.hiron.StampCalendar.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.melvono.hiron.StampCalendar.R;
import jp.melvono.hiron.StampCalendar.util.FileInfo;

/**
 * バックアップファイルのリスト表示用
 */
public class BackupFileListAdapter extends ArrayAdapter<FileInfo> {
	/**
	 * The same list object given to the superclass, so ArrayAdapter's count and this lookup stay
	 * in step.
	 */
	private List<FileInfo> fileList = null;
	private Context mContext = null;

	/**
	 * コンストラクタ
	 * @param context
	 * @param objects
	 */
	public BackupFileListAdapter(Context context, List<FileInfo> objects) {
		super(context, R.layout.filelist_row, objects);
		this.fileList = objects;
		mContext = context;
	}

	/* (Javadoc なし)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflate only when no recycled row is supplied; otherwise the existing row is
			// rebound.
			view = inflater.inflate( R.layout.filelist_row, null);
		}
		// Indexes fileList directly, which gives the same item as getItem because both refer to
		// one list.
		FileInfo item = fileList.get(position);
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(item.filename);

		// Any other type sets no icon background.
		switch (item.type) {
		// フォルダ
		case FileInfo.FILEINFO_UP:
		// Up, directory and convert entries all share the folder icon.
		case FileInfo.FILEINFO_DIR:
		case FileInfo.FILEINFO_CONVERT:
			TextView text = (TextView) view.findViewById(R.id.icon);
			text.setBackgroundResource(R.drawable.folder);
			break;
		// バックアップファイル
		case FileInfo.FILEINFO_FILE:
		// Plain files and the create entry share the backup-file icon.
		case FileInfo.FILEINFO_CREATE:
			text = (TextView) view.findViewById(R.id.icon);
			text.setBackgroundResource(R.drawable.backupfile);
			break;
		// Google Drive
		case FileInfo.FILEINFO_GOOGLEDRIVE:
			text = (TextView) view.findViewById(R.id.icon);
			text.setBackgroundResource(R.drawable.googledrive);
			break;
		default:
			break;
		}
		return view;
	}
}
