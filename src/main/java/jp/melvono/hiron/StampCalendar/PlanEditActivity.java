/*
 * Edits one plan in place. onCreate loads the plan or builds one with defaults, and setData fills
 * the form. The date, tag and icon dialogs change plan directly, while the text, time, week and
 * notification fields are copied into plan only by readInputValue on save. savePlan then assigns a
 * notify_id, writes the row, cancels the alarm stored before the edit, schedules a new one if
 * needed and finishes. The gallery and camera go through PhotoPick. check_state remembers which of
 * them to resume after a permission grant, and onActivityResult stores the chosen uri in plan.
 */
package jp.melvono.hiron.StampCalendar;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.List;

import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;
import jp.melvono.hiron.StampCalendar.database.Tag;
import jp.melvono.hiron.StampCalendar.database.TagDataSource;
import jp.melvono.hiron.StampCalendar.gui.CustomTimePicker;
import jp.melvono.hiron.StampCalendar.gui.IconGridAdapter;
import jp.melvono.hiron.StampCalendar.gui.TagListAdapter;
import jp.melvono.hiron.StampCalendar.gui.TaskIcon;
import jp.melvono.hiron.StampCalendar.util.DateDispFormat;
import jp.melvono.hiron.StampCalendar.util.DatePlanDBFormat;
import jp.melvono.hiron.StampCalendar.util.MyAction;
import jp.melvono.hiron.StampCalendar.util.MyAdMob;
import jp.melvono.hiron.StampCalendar.util.MyPref;
import jp.melvono.hiron.StampCalendar.util.MyStrage;
import jp.melvono.hiron.StampCalendar.util.ParseDateTimeFormat;
import jp.melvono.hiron.StampCalendar.util.Photo;
import jp.melvono.hiron.StampCalendar.util.PhotoPick;
import jp.melvono.hiron.StampCalendar.util.SDCheck;
import jp.melvono.hiron.StampCalendar.util.VoiceInput;
import jp.melvono.hiron.StampCalendar.util.WakeUp;

/**
 * Adds, edits or deletes one plan. The extra id is 0 for a new plan (dated by year, month 1-based
 * and day) or the _id of the plan to edit. Save and delete return RESULT_OK with action 1, cancel
 * and Back return action 0.
 */
public class PlanEditActivity extends Activity {
	private static final int PERMISSIONS_REQUEST_IMAGE = 61;	// 画像アクセス許可用の番号
	/**
	 * onRequestPermissionsResult checks this code to go back to the camera once the camera
	 * permission is granted.
	 */
	private static final int PERMISSIONS_REQUEST_CAMERA = 63;	// カメラ許可用の番号

	/**
	 * Taken from the "id" extra. Any value above 0 means editing, and it also selects the history
	 * in setData.
	 */
	int id = 0;
	Plan plan;
	/**
	 * The notify_id stored before this edit. Its alarm is cancelled on save and on delete.
	 */
	int old_notify_id = -1;
	/**
	 * 1 reopens the gallery and 2 the camera after a permission grant.
	 */
	int check_state = -1;
	/**
	 * Passed to PhotoPick.camera and replaced by its return value. A uri in the camera result
	 * replaces it again.
	 */
	Uri picUri;	// カメラで受け取った写真を保存する場所
	MyAdMob myAdMob = null;
	VoiceInput voiceInput = null;
	/**
	 * New pickers are made each time the time dialog opens. They are kept in fields so the OK
	 * listener reads the current ones.
	 */
	CustomTimePicker startHour;
	CustomTimePicker startMinute;
	CustomTimePicker endHour;
	CustomTimePicker endMinute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		id = intent.getIntExtra("id", 0);

		if (id > 0) {
			PlanDataSource ds = new PlanDataSource(this);
			ds.open();
			plan = ds.getPlan(id);
			ds.close();
			// 削除済みの予定（通知から開いた場合など）
			if (plan == null) {
				Toast.makeText(this, "予定が見つかりません。", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			// The alarm stored before this edit, kept so save or delete can cancel it.
			old_notify_id = plan.getNotifyId();
		} else {
			plan = new Plan();
			// Defaults for a new plan: week 0, icon -2 (none), tag -1, and no notification with no
			// notify_id.
			plan.setWeek(0);
			plan.setImage(-2);
			plan.setTag(-1);
			plan.setNotify(-1);
			plan.setNotifyId(-1);
			// 渡された日付（月は1始まり）、なければ今日
			Calendar calendar = Calendar.getInstance();
			int year = intent.getIntExtra("year", calendar.get(Calendar.YEAR));
			int month = intent.getIntExtra("month", calendar.get(Calendar.MONTH) + 1);
			int day = intent.getIntExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
			// Start and end get the same date, so a new plan begins as a single day.
			int date = DateDispFormat.get(year, month, day);
			plan.setSdate(date);
			plan.setEdate(date);
		}

		setContentView(R.layout.plan_edit);
		setData();
	}

	@Override
	public void onDestroy() {
		if (myAdMob != null) {
			myAdMob.destroy();
		}
		super.onDestroy();
	}

	private void setData() {
		// Only an existing plan gets the delete button.
		if (id > 0) {
			((TextView) findViewById(R.id.title)).setText("予定の修正");
			((Button) findViewById(R.id.delete)).setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.title)).setText("予定の追加");
		}

		((EditText) findViewById(R.id.plan_title)).setText(plan.getTitle());
		((EditText) findViewById(R.id.place)).setText(plan.getPlace());
		((EditText) findViewById(R.id.memo)).setText(plan.getMemo());
		setDate();

		// 曜日（0=毎日、1〜7=月〜日）
		ArrayAdapter<String> weekAdapter = new ArrayAdapter<String>(this, R.layout.spinner_button,
				getResources().getStringArray(R.array.Week));
		weekAdapter.setDropDownViewResource(R.layout.spinner_list);
		Spinner week = (Spinner) findViewById(R.id.week);
		week.setAdapter(weekAdapter);
		// Week 1 to 7 selects that spinner entry. 0 or any out-of-range value leaves the first
		// entry. readInputValue saves the selected position back.
		if (plan.getWeek() > 0 && plan.getWeek() <= 7) {
			week.setSelection(plan.getWeek());
		}

		// 時刻（"HH:mm"、空は終日）
		String[] time = plan.getStime().split(":");
		if (time.length == 2) {
			((EditText) findViewById(R.id.edit_hour_start)).setText(time[0]);
			((EditText) findViewById(R.id.edit_minute_start)).setText(time[1]);
		}
		time = plan.getEtime().split(":");
		if (time.length == 2) {
			((EditText) findViewById(R.id.edit_hour_end)).setText(time[0]);
			((EditText) findViewById(R.id.edit_minute_end)).setText(time[1]);
		}

		// 通知（-1=なし、0=開始時刻、N=N分前）
		if (plan.getNotify() >= 0) {
			((CheckBox) findViewById(R.id.notify)).setChecked(true);
			((EditText) findViewById(R.id.notify_minute)).setText(String.valueOf(plan.getNotify()));
		}

		setTag();
		setIcon();

		// 履歴入力
		PlanDataSource ds = new PlanDataSource(this);
		ds.open();
		// setHistory hides the spinner when a field has no history beyond its current value.
		setHistory(ds.getString(id, "title"), R.id.plan_title, R.id.title_list);
		setHistory(ds.getString(id, "place"), R.id.place, R.id.place_list);
		setHistory(ds.getString(id, "memo"), R.id.memo, R.id.memo_list);
		ds.close();

		// 登録ボタン
		((Button) findViewById(R.id.regist)).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// If validation fails, a toast has been shown and nothing is saved.
				if (readInputValue()) {
					savePlan();
				}
			}
		});

		// 削除ボタン
		((Button) findViewById(R.id.delete)).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PlanEditActivity.this, R.style.DialogCustomTheme);
				builder.setTitle("確認");
				builder.setMessage("削除してもよろしいですか？");
				builder.setPositiveButton("削除", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deletePlan();
					}
				});
				// A null listener just closes the dialog.
				builder.setNegativeButton("キャンセル", null);
				builder.create().show();
			}
		});

		// キャンセルボタン
		((Button) findViewById(R.id.cancel)).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});

		// Admob
		myAdMob = new MyAdMob();
		myAdMob.show_admob(this, (LinearLayout) findViewById(R.id.AdMob));
	}

	private void setDate() {
		((TextView) findViewById(R.id.sdate)).setText(ParseDateTimeFormat.getDispDate(plan.getSdate()));
		((TextView) findViewById(R.id.edate)).setText(ParseDateTimeFormat.getDispDate(plan.getEdate()));
	}

	/**
	 * The first entry is the current value, the others the values of other plans.
	 */
	private void setHistory(List<String> values, int editId, int spinnerId) {
		final EditText edit = (EditText) findViewById(editId);
		Spinner spinner = (Spinner) findViewById(spinnerId);
		// One entry means the current value only, so there is nothing to pick from.
		if (values == null || values.size() <= 1) {
			spinner.setVisibility(View.GONE);
			return;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_button, values);
		adapter.setDropDownViewResource(R.layout.spinner_list);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long rowId) {
				// A Spinner also reports its initial selection, entry 0. That entry is the current
				// value, so the field stays the same.
				edit.setText(parent.getSelectedItem().toString());
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Copies the inputs into plan. Returns false after a toast when a check fails.
	 */
	private boolean readInputValue() {
		// Dates come only from the pickers, so their order is checked here, at save time.
		if (plan.getSdate() > plan.getEdate()) {
			Toast.makeText(this, "終了日が開始日より前です", Toast.LENGTH_LONG).show();
			return false;
		}

		// readTime returns null for an invalid time and "" for no time, which means all day.
		String stime = readTime(R.id.edit_hour_start, R.id.edit_minute_start);
		if (stime == null) {
			Toast.makeText(this, "開始時刻を確認してください", Toast.LENGTH_LONG).show();
			return false;
		}
		String etime = readTime(R.id.edit_hour_end, R.id.edit_minute_end);
		if (etime == null) {
			Toast.makeText(this, "終了時刻を確認してください", Toast.LENGTH_LONG).show();
			return false;
		}

		int notify = -1;
		if (((CheckBox) findViewById(R.id.notify)).isChecked()) {
			// A notification needs a start time to count from.
			if (stime.length() == 0) {
				Toast.makeText(this, "通知には開始時刻を入れてください", Toast.LENGTH_LONG).show();
				return false;
			}
			// When the box is ticked and the minutes are empty, notify is 0 (at the start time).
			// "15" gives 15 minutes before. A non-number is rejected.
			notify = 0;
			String s = ((EditText) findViewById(R.id.notify_minute)).getText().toString();
			try {
				if (s.length() > 0) {
					notify = Integer.parseInt(s);
				}
			} catch (Exception e) {
				Toast.makeText(this, "通知の時間を確認してください", Toast.LENGTH_LONG).show();
				return false;
			}
		}

		plan.setTitle(((EditText) findViewById(R.id.plan_title)).getText().toString());
		// The spinner position is the week value, 0 to 7.
		plan.setWeek(((Spinner) findViewById(R.id.week)).getSelectedItemPosition());
		plan.setStime(stime);
		plan.setEtime(etime);
		plan.setNotify(notify);
		plan.setPlace(((EditText) findViewById(R.id.place)).getText().toString());
		plan.setMemo(((EditText) findViewById(R.id.memo)).getText().toString());

		// バックアップ用写真パスを保存
		if (plan.getImage() == -1 && plan.getImagePath().length() > 0) {
			try {
				plan.setBackupPhoto(new MyStrage().UriToPath(this, plan.getImagePath()));
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * Returns "HH:mm", "" when the hour is empty, or null when the time is invalid.
	 */
	private String readTime(int hourId, int minuteId) {
		String hour = ((EditText) findViewById(hourId)).getText().toString();
		String minute = ((EditText) findViewById(minuteId)).getText().toString();
		// An empty hour gives "" whatever the minute field holds.
		if (hour.length() == 0) {
			return "";
		}
		try {
			int h = Integer.parseInt(hour);
			// An empty minute counts as 0. Examples: "7" and "" give "07:00", "7" and "5" give
			// "07:05", and an hour of "24" or a minute of "60" gives null.
			int m = minute.length() > 0 ? Integer.parseInt(minute) : 0;
			if (h < 0 || h > 23 || m < 0 || m >= 60) {
				return null;
			}
			return String.format("%02d:%02d", h, m);
		} catch (Exception e) {
			return null;
		}
	}

	private void savePlan() {
		PlanDataSource ds = new PlanDataSource(this);
		ds.open();
		// AlarmBroadcastReceiver finds the plan again by its stored notify_id.
		if (plan.getNotify() >= 0) {
			// A notify_id is given once, as the current maximum plus one, and then kept across
			// edits so the alarm's identity stays stable. Turning the notification off clears it
			// to -1.
			if (plan.getNotifyId() < 0) {
				plan.setNotifyId(ds.getMaxNotifyId() + 1);
			}
		} else {
			plan.setNotifyId(-1);
		}
		if (id > 0) {
			ds.updatePlan(plan);
		} else {
			// createPlan returns the stored plan, which WakeUp.setAlarm then schedules from.
			plan = ds.createPlan(plan);
		}
		ds.close();

		// The old alarm is cancelled even when the id is unchanged, and a fresh one is set next,
		// so an edited start time or lead time takes effect.
		if (old_notify_id >= 0) {
			cancelAlarm(old_notify_id);
		}
		if (plan.getNotify() >= 0) {
			WakeUp.setAlarm(this, plan);
			new AlarmBroadcastReceiver().checkSetting(this, this);
		}
		finishWithAction(1);
	}

	private void deletePlan() {
		// The alarm is cancelled before the row is deleted.
		if (old_notify_id >= 0) {
			cancelAlarm(old_notify_id);
		}
		PlanDataSource ds = new PlanDataSource(this);
		ds.open();
		ds.deletePlan(id);
		ds.close();
		finishWithAction(1);
	}

	/**
	 * The intent matches the one WakeUp.setAlarm schedules for this notify_id.
	 */
	private void cancelAlarm(int notify_id) {
		Intent intent = new Intent(this, AlarmBroadcastReceiver.class);
		// AlarmManager.cancel finds an alarm only through a PendingIntent with the same request
		// code and an Intent equal under filterEquals, which compares the component and the type
		// but not the extras. That is why both use notify_id.
		intent.setType(String.valueOf(notify_id));
		PendingIntent pi = PendingIntent.getBroadcast(this, notify_id, intent, MyPref.pendingFlags());
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}

	private void finishWithAction(int action) {
		Intent intent = new Intent();
		intent.putExtra("action", action);
		setResult(Activity.RESULT_OK, intent);
		// Widgets are refreshed only after a save or a delete.
		if (action == 1) {
			(new Widget()).updateAllWidgets(getApplicationContext());
		}
		finish();
	}

	private void cancel() {
		finishWithAction(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled the same way as the cancel button and reports action 0.
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//
	// 日付選択
	//
	public void showStartDatePicker(View view) {
		showDatePicker(true);
	}

	public void showEndDatePicker(View view) {
		showDatePicker(false);
	}

	private void showDatePicker(final boolean start) {
		final LayoutInflater inflater = LayoutInflater.from(this);
		final View layout = inflater.inflate(R.layout.date_dialog, (ViewGroup) findViewById(R.id.date_dialog), false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
		builder.setView(layout);
		final DatePicker date_picker = (DatePicker) layout.findViewById(R.id.date_picker);
		// Keeps the picker's own text fields from taking focus and raising the keyboard.
		date_picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		if (start) {
			// DatePicker months start at 0 while the plan's months start at 1, so 1 is subtracted
			// here and added back on OK. For example, March is stored as 3 and shown as 2.
			date_picker.init(DatePlanDBFormat.getStartYear(plan), DatePlanDBFormat.getStartMonth(plan) - 1,
					DatePlanDBFormat.getStartDay(plan), null);
		} else {
			date_picker.init(DatePlanDBFormat.getEndYear(plan), DatePlanDBFormat.getEndMonth(plan) - 1,
					DatePlanDBFormat.getEndDay(plan), null);
		}
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int date = DateDispFormat.get(date_picker.getYear(), date_picker.getMonth() + 1,
						date_picker.getDayOfMonth());
				if (start) {
					plan.setSdate(date);
				} else {
					plan.setEdate(date);
				}
				// The new date is only shown here. The end-before-start check waits until save.
				setDate();
			}
		});
		builder.create().show();
	}

	//
	// 時刻選択
	//
	public void onClick_editTime(View view) {
		final LayoutInflater inflater = LayoutInflater.from(this);
		final View layout = inflater.inflate(R.layout.edit_time_dialog,
				(ViewGroup) findViewById(R.id.edit_time_dialog), false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
		builder.setView(layout);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				((EditText) findViewById(R.id.edit_hour_start)).setText(String.format("%02d", startHour.getVal()));
				((EditText) findViewById(R.id.edit_minute_start)).setText(String.format("%02d", startMinute.getVal()));
				((EditText) findViewById(R.id.edit_hour_end)).setText(String.format("%02d", endHour.getVal()));
				((EditText) findViewById(R.id.edit_minute_end)).setText(String.format("%02d", endMinute.getVal()));
			}
		});

		String hour = ((EditText) findViewById(R.id.edit_hour_start)).getText().toString();
		String minute = ((EditText) findViewById(R.id.edit_minute_start)).getText().toString();
		String hour_end = ((EditText) findViewById(R.id.edit_hour_end)).getText().toString();
		String minute_end = ((EditText) findViewById(R.id.edit_minute_end)).getText().toString();
		Calendar c = Calendar.getInstance();
		// Empty start fields take the current time, and empty end fields copy the start.
		if (hour.length() == 0 || minute.length() == 0) {
			hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
			minute = String.valueOf(c.get(Calendar.MINUTE));
		}
		if (hour_end.length() == 0 || minute_end.length() == 0) {
			hour_end = hour;
			minute_end = minute;
		}

		CustomTimePicker[] pickers = CustomTimePicker.addStartEnd(this, layout);
		startHour = pickers[0];
		startMinute = pickers[1];
		endHour = pickers[2];
		endMinute = pickers[3];

		// A parse failure skips the remaining setValue calls, so later pickers keep their own
		// defaults.
		try {
			startHour.setValue(Integer.parseInt(hour));
			startMinute.setValue(Integer.parseInt(minute));
			endHour.setValue(Integer.parseInt(hour_end));
			endMinute.setValue(Integer.parseInt(minute_end));
		} catch (Exception e) {
		}
		builder.create().show();
	}

	//
	// タグ選択
	//
	private void setTag() {
		String name = "指定なし";
		int color = -1;
		int backcolor = -1;
		// Only a tag id above 0 is looked up. No tag, or a tag that no longer exists, shows the
		// default label with both colours at -1.
		if (plan.getTag() > 0) {
			TagDataSource ds = new TagDataSource(this);
			ds.open();
			Tag tag = ds.getTag(plan.getTag());
			ds.close();
			if (tag != null) {
				name = tag.getName();
				color = tag.getColor();
				backcolor = tag.getBackColor();
			}
		}
		TextView tv = new TaskIcon().add(this, (LinearLayout) findViewById(R.id.tag_layout), name, backcolor, color);
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTagDialog();
			}
		});
	}

	private void showTagDialog() {
		TagDataSource ds = new TagDataSource(this);
		ds.open();
		final List<Tag> tags = ds.getAllTag(this, true);
		ds.close();
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
		builder.setTitle("タグを選択してください");
		builder.setAdapter(new TagListAdapter(this, tags), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the same list that was given to the adapter, so the tag chosen
				// matches the row tapped.
				plan.setTag(tags.get(which).getId());
				setTag();
			}
		});
		builder.create().show();
	}

	//
	// アイコン選択（-2=なし、0以上=Plan.item_image、-1=写真）
	//
	private void setIcon() {
		ImageView icon = (ImageView) findViewById(R.id.icon);
		Button rotate = (Button) findViewById(R.id.rotate);
		rotate.setVisibility(View.GONE);
		// Image values: -2 means none, 0 and above index Plan.item_image, and -1 means a photo.
		if (plan.getImage() >= 0) {
			icon.setImageResource(Plan.item_image[plan.getImage()]);
		} else if (plan.getImage() == -1) {
			Bitmap bitmap = Photo.get(this, Uri.parse(plan.getImagePath()), 1.5F, plan.getRotate());
			// 開けなければバックアップのパスから探す
			if (bitmap == null) {
				try {
					String newPhoto = new MyStrage().PathToUri(this, plan.getImagePath(), plan.getBackupPhoto());
					bitmap = Photo.get(this, Uri.parse(newPhoto), 1.5F, plan.getRotate());
					if (bitmap != null) {
						// The recovered path is kept only in memory, and is written when the plan
						// is saved.
						plan.setImagePath(newPhoto);
					}
				} catch (Exception e) {
				}
			}
			if (bitmap != null) {
				icon.setImageBitmap(bitmap);
				// Rotation is offered only while a photo is shown.
				rotate.setVisibility(View.VISIBLE);
			} else {
				icon.setImageResource(R.drawable.no_photo);
			}
		} else {
			icon.setImageDrawable(null);
		}
	}

	private void setImage(int image) {
		// Picking a stock icon or none clears every photo field, so no stale path or backup is
		// saved.
		plan.setImage(image);
		plan.setImagePath("");
		plan.setRotate(0);
		plan.setBackupPhoto("");
		setIcon();
	}

	public void onClickIcon(View view) {
		GridView grid = new GridView(this);
		grid.setNumColumns(6);
		// Each icon cell is 40dp converted to pixels.
		grid.setAdapter(new IconGridAdapter(this, Plan.item_image, (int) (40 * getResources().getDisplayMetrics().density)));

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
		builder.setTitle("アイコンを選択してください");
		builder.setView(grid);
		builder.setPositiveButton("写真", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onClick_setPhoto(null);
			}
		});
		builder.setNeutralButton("カメラ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onClick_camera(null);
			}
		});
		builder.setNegativeButton("なし", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setImage(-2);
			}
		});
		final AlertDialog dialog = builder.create();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
				setImage(position);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	//
	// パーミッション対策
	//
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// setCamera asks for the image permission first and the camera permission second, so the
		// camera flow can come back under the image code. check_state 2 sends it back to the
		// camera, and check_state 1 reopens the gallery.
		if (requestCode == PERMISSIONS_REQUEST_CAMERA || check_state == 2) {
			setCamera();
		} else if (check_state == 1) {
			setPhoto();
		}
	}

	// 写真を選択する
	public void onClick_setPhoto(View view) {
		// The flow is recorded before any check, so a later permission grant resumes the right
		// one.
		check_state = 1;
		if (!(new SDCheck()).check(this)) {
			return;
		}
		setPhoto();
	}

	private void setPhoto() {
		if (!PhotoPick.checkImagePermission(this, PERMISSIONS_REQUEST_IMAGE)) return;
		PhotoPick.gallery(this);
	}

	// カメラを起動する
	public void onClick_camera(View view) {
		check_state = 2;
		if (!(new SDCheck()).check(this)) {
			return;
		}
		setCamera();
	}

	private void setCamera() {
		if (!PhotoPick.checkImagePermission(this, PERMISSIONS_REQUEST_IMAGE)) return;
		if (!PhotoPick.checkPermission(this, Manifest.permission.CAMERA, PERMISSIONS_REQUEST_CAMERA)) return;

		// The uri is kept for onActivityResult.
		picUri = PhotoPick.camera(this, picUri);
	}

	/** 写真回転 */
	public void onClick_rotatePhoto(View view) {
		// Quarter turns cycle through 0 to 3.
		plan.setRotate((plan.getRotate() + 1) % 4);
		setIcon();
	}

	private void setPhotoUri(Uri uri) {
		plan.setImage(-1);
		// The uri is stored as a string, and rotation restarts at 0 for the new photo.
		plan.setImagePath(uri.toString());
		plan.setRotate(0);
		setIcon();
	}

	//
	// 音声入力
	//
	public void onClick_voice_title(View view) {
		// Kept in a field so onActivityResult can pass the result to this instance.
		voiceInput = new VoiceInput(this);
		voiceInput.start("タイトル入力", (EditText) findViewById(R.id.plan_title), VoiceInput.UPDATE_EDITTEXT);
	}

	public void onClick_voice_memo(View view) {
		voiceInput = new VoiceInput(this);
		// The memo uses ADD_EDITTEXT, while the title uses UPDATE_EDITTEXT.
		voiceInput.start("メモ欄入力", (EditText) findViewById(R.id.memo), VoiceInput.ADD_EDITTEXT);
	}

	@Override
	public void onActivityResult(int requestCode, int resCode, Intent data) {
		if (resCode != RESULT_OK) {
			return;
		}
		if (requestCode == MyAction.REQUEST_VOICE) {
			// The result goes to the most recently started VoiceInput.
			voiceInput.recv(data, "この中にありますか");
		} else if (requestCode == MyAction.REQUEST_GALLERY) {
			try {
				// A null intent or uri throws here and ends in the failure toast.
				setPhotoUri(data.getData());
			} catch (Exception e) {
				Toast.makeText(this, "画像の取得に失敗しました。", Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == MyAction.REQUEST_CAPTURE_IMAGE) {
			try {
				// 結果のインテントで写真のURIが返された場合
				if (data != null && data.getData() != null) {
					picUri = data.getData();
					if (MyPref.isNeedExtraOutput(this) == -1) {
						MyPref.setNeedExtraOutput(this, 1);
					}
				}
			} catch (Exception e) {
			}
			// The photo is accepted only if Photo.get can open it.
			if (picUri != null && Photo.get(this, picUri, 1.5F, 0) != null) {
				setPhotoUri(picUri);
				return;
			}
			// When no readable photo came back, 0 is recorded before the failure toast.
			MyPref.setNeedExtraOutput(this, 0);
			Toast.makeText(this, "画像の取得に失敗しました。", Toast.LENGTH_LONG).show();
		}
	}
}
