/*
 * Lists the active stamp types as rows built in code, each with its icon, its name, up and down
 * buttons and a delete button. Every edit from a dialog, a button or the gallery result is written
 * to TypeDataSource at once. The edit then calls changed(), which sets the result flag, refreshes
 * the widgets and rebuilds the rows from the database, so types always matches what is on screen.
 * A photo icon is set in steps: showIconDialog stores photo_type_id, setPhoto opens the gallery,
 * possibly after a permission request, and onActivityResult reloads that type by id and saves the
 * chosen image.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.List;

import jp.melvono.hiron.StampCalendar.database.MeasureDataSource;
import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;
import jp.melvono.hiron.StampCalendar.gui.IconGridAdapter;
import jp.melvono.hiron.StampCalendar.gui.MyDialog;
import jp.melvono.hiron.StampCalendar.util.MyAction;
import jp.melvono.hiron.StampCalendar.util.MyAdMob;
import jp.melvono.hiron.StampCalendar.util.MyStrage;
import jp.melvono.hiron.StampCalendar.util.Photo;
import jp.melvono.hiron.StampCalendar.util.PhotoPick;
import jp.melvono.hiron.StampCalendar.util.SDCheck;

/**
 * Manages the stamp types (measuretype) shown in the icon bar: add, edit, change icon, reorder
 * and delete. Back returns RESULT_OK with "action" 1 after any change, otherwise 0.
 */
public class IconEditActivity extends Activity {
	/**
	 * onRequestPermissionsResult matches this number to recognise the image permission request
	 * made in setPhoto.
	 */
	private static final int PERMISSIONS_REQUEST_IMAGE = 71;    // 画像アクセス許可用の番号

	/**
	 * Starts at 0 and is set to 1 by changed(). Nothing sets it back, so one change is enough to
	 * report 1.
	 */
	private int action = 0;
	/**
	 * The types in bar order, as shown in the list.
	 */
	private List<Type> types;
	/**
	 * The type whose photo is being picked from the gallery.
	 */
	private int photo_type_id = -1;
	/**
	 * Kept in a field so onDestroy can release it.
	 */
	MyAdMob myAdMob = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//タイトルを表示しない。
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.icon_edit);
		setList();

		//admob
		myAdMob = new MyAdMob();
		myAdMob.show_admob(this, (LinearLayout) findViewById(R.id.AdMob));
	}

	@Override
	public void onDestroy() {
		if (myAdMob != null) {
			myAdMob.destroy();
		}
		super.onDestroy();
	}

	/**
	 * One row per type: icon (tap to change), name (tap to edit), up, down and delete.
	 */
	private void setList() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The icon and the buttons share one square side of a seventh of the screen width, for
		// example 1080 / 7 = 154 px with integer division.
		int side = metrics.widthPixels / 7;

		LinearLayout list = (LinearLayout) findViewById(R.id.icon_list);
		// setList runs again after each change, so the old rows must be removed before new ones
		// are added.
		list.removeAllViews();

		TypeDataSource datasource = new TypeDataSource(this);
		datasource.open();
		// Reloaded on every rebuild. move and the order given to a new type both index this list,
		// so it has to match the rows.
		types = datasource.getActiveData();
		datasource.close();

		for (int i = 0; i < types.size(); i++) {
			final Type type = types.get(i);
			// The row's position is captured for the up and down listeners. It stays valid because
			// any change rebuilds every row.
			final int index = i;

			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);

			ImageButton icon = new ImageButton(this);
			icon.setLayoutParams(new LayoutParams(side, side));
			icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_gryph));
			setIcon(icon, type);
			icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showIconDialog(type);
				}
			});
			row.addView(icon);

			TextView name = new TextView(this);
			name.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			name.setPadding(16, 0, 0, 0);
			name.setTextSize(18);
			name.setTextColor(getResources().getColor(R.color.black));
			name.setText(type.getName());
			name.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showTypeDialog(type);
				}
			});
			row.addView(name);

			// Up is disabled on the first row and down on the last, so move's bounds check is only
			// a guard.
			addButton(row, "▲", side, i > 0, new View.OnClickListener() {
				public void onClick(View v) {
					move(index, index - 1);
				}
			});
			addButton(row, "▼", side, i < types.size() - 1, new View.OnClickListener() {
				public void onClick(View v) {
					move(index, index + 1);
				}
			});
			addButton(row, "削除", side, true, new View.OnClickListener() {
				public void onClick(View v) {
					confirmDelete(type);
				}
			});

			list.addView(row);
		}
	}

	private void addButton(LinearLayout row, String text, int side, boolean enabled, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setLayoutParams(new LayoutParams(side, side));
		button.setPadding(0, 0, 0, 0);
		button.setText(text);
		button.setEnabled(enabled);
		button.setOnClickListener(listener);
		row.addView(button);
	}

	/**
	 * Draws the icon as MonthCalendarActivity draws the icon bar.
	 */
	private void setIcon(ImageButton button, Type type) {
		// A non-negative image indexes Type.item_image. A negative one means the icon is a photo
		// at getImagePath.
		if (type.getImage() >= 0) {
			button.setImageResource(Type.item_image[type.getImage()]);
		} else {
			// A null bitmap is taken to mean the stored photo could not be opened.
			Bitmap photo = Photo.get(this, Uri.parse(type.getImagePath()), 1.5f, type.getRotate());
			// 写真が壊れている場合はバックアップから取り直して保存する
			if (photo == null) {
				try {
					// A uri is rebuilt from the stored path and the backup photo. Any exception
					// leaves photo null, so the no_photo image is shown.
					String uri_str = new MyStrage().PathToUri(this, type.getImagePath(), type.getBackupPhoto());
					photo = Photo.get(this, Uri.parse(uri_str), 1.5f, type.getRotate());
					if (photo != null) {
						type.setImagePath(uri_str);
						// The recovered uri is saved so later loads use it. changed() is not
						// called here, because it would rebuild the list while setList is still
						// building it.
						update(type);
					}
				} catch (Exception e) {
				}
			}
			if (photo != null) {
				button.setImageBitmap(photo);
			} else {
				button.setImageResource(R.drawable.no_photo);
			}
		}
	}

	/** 追加ボタン */
	public void onClick_add(View view) {
		// A fresh Type goes through the same dialog as an edit.
		showTypeDialog(new Type());
	}

	/**
	 * Name and recorded fields, filled and read by StampActivity's helpers. A type with id
	 * 0 is new: it is created after the last one and its icon is picked next.
	 */
	private void showTypeDialog(final Type type) {
		// Any id of 0 or below counts as new, not only 0.
		final boolean isNew = (type.getId() <= 0);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View layout = inflater.inflate(R.layout.icon_edit_dialog,
				(ViewGroup) findViewById(R.id.update_name_dialog), false);
		final EditText textEdit = (EditText) layout.findViewById(R.id.name);
		textEdit.setText(type.getName());

		// The recorded-field controls in the dialog are filled from type here and read back into
		// it by readTypeSetting on OK.
		StampActivity.fillTypeSetting(layout, type);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
		builder.setView(layout);
		if (isNew) {
			builder.setTitle("スタンプの追加");
		} else {
			builder.setTitle("「" + type.getName() + "」の修正");
		}
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String name = textEdit.getText().toString();
				// An empty name shows a toast and saves nothing.
				if (name.length() == 0) {
					Toast.makeText(IconEditActivity.this, "名前を入力してください", Toast.LENGTH_LONG).show();
					return;
				}
				type.setName(name);
				// The name and settings are written into the same Type object before the database
				// write. For an existing type, that object is an element of types.
				StampActivity.readTypeSetting(layout, type);

				TypeDataSource ds = new TypeDataSource(IconEditActivity.this);
				ds.open();
				if (isNew) {
					// 最後のスタンプの次に並べる
					int order = 1;
					if (types.size() > 0) {
						// The new type is ordered one after the last row, for example 6 after a
						// last order of 5. With no rows, the order is 1. This relies on types
						// being in bar order.
						order = types.get(types.size() - 1).getOrder() + 1;
					}
					type.setOrder(order);
					// create returns the stored type, which carries the id that showIconDialog's
					// later updates and photo pick need.
					Type created = ds.create(type);
					ds.close();
					changed();
					// changed() has already rebuilt the list, so the new row is shown while the
					// user picks its icon.
					showIconDialog(created);
				} else {
					ds.update(type);
					ds.close();
					changed();
				}
			}
		});
		builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dlg = builder.create();

		MyDialog myDlg = new MyDialog(dlg);
		myDlg.setOnShowListener(new MyDialog.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// ソフトキーボードを表示
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(textEdit, 0);
			}
		});
		myDlg.show();
	}

	/**
	 * A grid of Type.item_image. 写真 picks a photo from the gallery; a photo icon can be
	 * turned by 90 degrees.
	 */
	private void showIconDialog(final Type type) {
		// Each grid cell is a seventh of the screen width, the same side as the list icons.
		final int size = getResources().getDisplayMetrics().widthPixels / 7;
		GridView grid = new GridView(this);
		grid.setNumColumns(5);
		grid.setAdapter(new IconGridAdapter(this, Type.item_image, size));

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
		builder.setView(grid);
		builder.setTitle("「" + type.getName() + "」のアイコン");
		builder.setNeutralButton("写真", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The id is kept in a field because the gallery result arrives later in
				// onActivityResult, and a permission grant may run setPhoto again before that.
				photo_type_id = type.getId();
				// If the SD check fails, nothing is opened, but photo_type_id is already set.
				if (!(new SDCheck()).check(IconEditActivity.this)) {
					return;
				}
				setPhoto();
			}
		});
		// Rotation is offered only when the type currently shows a photo.
		if (type.getImage() < 0) {
			builder.setPositiveButton("写真を回転", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Quarter turns cycle through 0 to 3, so a rotation of 3 wraps to 0.
					type.setRotate((type.getRotate() + 1) % 4);
					update(type);
					changed();
				}
			});
		}
		builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final AlertDialog dlg = builder.create();
		// Tapping a grid item does not close the dialog by itself, so the listener dismisses it.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes Type.item_image, the same array that setIcon reads.
				type.setImage(position);
				update(type);
				dlg.dismiss();
				changed();
			}
		});
		dlg.show();
	}

	/**
	 * Swaps the bar order of two neighbouring types.
	 */
	private void move(int from, int to) {
		// Positions outside the list are ignored.
		if (to < 0 || to >= types.size()) {
			return;
		}
		Type a = types.get(from);
		Type b = types.get(to);
		// The two types swap their order values, not their list positions. For example, orders 2
		// and 3 become 3 and 2. The rebuild in changed() then shows them in the new order.
		int order = a.getOrder();
		a.setOrder(b.getOrder());
		b.setOrder(order);
		update(a);
		update(b);
		changed();
	}

	/**
	 * Deletes the type with all its records after a confirmation.
	 */
	private void confirmDelete(final Type type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
		builder.setTitle("確認");
		builder.setMessage("「" + type.getName() + "」とその記録をすべて削除してもよろしいですか？");
		builder.setPositiveButton("削除", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MeasureDataSource mds = new MeasureDataSource(IconEditActivity.this);
				mds.open();
				// The type's records are deleted before the type row itself.
				mds.deleteType(type.getId());
				mds.close();
				TypeDataSource ds = new TypeDataSource(IconEditActivity.this);
				ds.open();
				ds.delete(type.getId());
				ds.close();
				Toast.makeText(IconEditActivity.this, getString(R.string.delete_done), Toast.LENGTH_SHORT).show();
				changed();
			}
		});
		builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	private void update(Type type) {
		TypeDataSource ds = new TypeDataSource(this);
		ds.open();
		ds.update(type);
		ds.close();
	}

	/**
	 * After every change: report it on Back, refresh the widgets and redraw the list.
	 */
	private void changed() {
		action = 1;
		(new Widget()).updateAllWidgets(getApplicationContext());
		// Calls setList, which reloads types and every row from the database.
		setList();
	}

	//
	// 写真をアイコンにする（StampActivityと同じ手順）
	//
	public void setPhoto() {
		// If this returns false, the gallery is not opened now. onRequestPermissionsResult calls
		// setPhoto again after a grant.
		if (!PhotoPick.checkImagePermission(this, PERMISSIONS_REQUEST_IMAGE)) {
			return;
		}
		PhotoPick.gallery(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resCode, Intent data) {
		// Cancelled picks and other request codes are ignored.
		if (resCode == RESULT_OK && requestCode == MyAction.REQUEST_GALLERY) {
			TypeDataSource ds = new TypeDataSource(this);
			ds.open();
			// The type is reloaded by the remembered id, because types may have been rebuilt since
			// the dialog closed.
			Type type = ds.get(photo_type_id);
			ds.close();
			Bitmap bitmap = null;
			// A missing type, a missing intent or uri, and an unreadable image all leave bitmap
			// null and lead to the same toast.
			if (type != null && data != null && data.getData() != null) {
				bitmap = Photo.get(this, data.getData(), 1.5F, 0);
			}
			if (bitmap == null) {
				Toast.makeText(this, "画像の取得に失敗しました。", Toast.LENGTH_LONG).show();
				return;
			}
			// -1 marks the icon as a photo, and the rotation starts again at 0 for the new image.
			type.setImage(-1);
			type.setImagePath(data.getData().toString());
			type.setRotate(0);
			// バックアップ用写真パスを保存
			try {
				// If the path cannot be resolved, the previous backup value stays in place.
				type.setBackupPhoto(new MyStrage().UriToPath(this, type.getImagePath()));
			} catch (Exception e) {
			}
			update(type);
			changed();
		}
	}

	// 許可要求の結果を受け取る
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == PERMISSIONS_REQUEST_IMAGE) {
			// A denial, or an empty result, does nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setPhoto();  // 再び写真選択を起動する
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always hands back the action code: 0 if nothing changed, 1 after any change.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A result is always sent, with action 0 if nothing changed.
			Intent intent = new Intent();
			intent.putExtra("action", action);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return false;
	}
}
