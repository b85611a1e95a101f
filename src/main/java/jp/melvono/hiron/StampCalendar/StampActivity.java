/*
 * Lets the user add, edit or delete one stamp record (a Measure) for one stamp kind (a Type), and
 * edit that kind's settings. onCreate loads the Type named by the intent and, when the intent's id
 * is above zero, the stored Measure. setPage then picks the layout and shows only the fields the
 * Type enables, and setData fills those fields and wires the buttons. Saving runs readInputValue
 * to check the form and copy it into the shared value before MeasureDataSource creates or updates
 * the row. Gallery, camera and voice results return through onActivityResult, and permission
 * prompts resume the pending photo action through check_state.
 */
package jp.melvono.hiron.StampCalendar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.MeasureDataSource;
import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;
import jp.melvono.hiron.StampCalendar.gui.CustomTimePicker;
import jp.melvono.hiron.StampCalendar.gui.MemoList;
import jp.melvono.hiron.StampCalendar.gui.MyDialog;
import jp.melvono.hiron.StampCalendar.util.MyAction;
import jp.melvono.hiron.StampCalendar.util.MyAdMob;
import jp.melvono.hiron.StampCalendar.util.MyPref;
import jp.melvono.hiron.StampCalendar.util.MyStrage;
import jp.melvono.hiron.StampCalendar.util.Photo;
import jp.melvono.hiron.StampCalendar.util.PhotoPick;
import jp.melvono.hiron.StampCalendar.util.SDCheck;
import jp.melvono.hiron.StampCalendar.util.StringUtil;
import jp.melvono.hiron.StampCalendar.util.VoiceInput;

public class StampActivity extends Activity {
    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult, where the image and storage codes share one branch.
     */
    private static final int PERMISSIONS_REQUEST_IMAGE = 61;    // 画像アクセス許可用の番号
    private static final int PERMISSIONS_REQUEST_STORAGE = 62;  // ストレージアクセス許可用の番号
    private static final int PERMISSIONS_REQUEST_CAMERA = 63;   // カメラ許可用の番号

    TextView date_view = null;
    TextView time_view = null;
    /**
     * Record id from the intent extra; a value above zero means an existing Measure is edited and
     * the delete button works, while the default -1 means a new record is created on save.
     */
    int id = -1;
    /**
     * Set to 1 once the Type settings have been saved from onClickSetting; cancel and Back then
     * report RESULT_OK with action 1 even though no record was saved.
     */
    int action = 0;
    /**
     * Remembers which photo action needs resuming after a permission grant: 1 after the gallery
     * button, 2 after the camera button, -1 before either is pressed.
     */
    int check_state = -1;
    /**
     * The Measure being edited. It is loaded from the database, or newly built for a new record,
     * and readInputValue writes the form into it before a save.
     */
    Measure value;
    Type  type;
    MyAdMob  myAdMob = null;
    /**
     * Passed into PhotoPick.camera and replaced by its return value; onActivityResult loads the
     * captured picture from it unless the result intent carries its own URI.
     */
    Uri picUri;  // カメラで受け取った写真を保存する場所
    VoiceInput voiceInput = null;
    /**
     * The four pickers are recreated each time show_time_dialog runs, and its OK button reads
     * their values back into the time fields.
     */
    CustomTimePicker startHour;
    CustomTimePicker startMinute;
    CustomTimePicker endHour;
    CustomTimePicker endMinute;

    /**
     * The order matters. The Type must be loaded before setPage, because the layout depends on it,
     * and setPage must run before any view is touched, because setContentView replaces every view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        id = intent.getIntExtra("id",-1);

        int type_id = intent.getIntExtra("type_id",-1);
        TypeDataSource ds = new TypeDataSource(this);
        ds.open();
        type = ds.get(type_id);
        ds.close();
        // A missing Type (for example the default type_id of -1, or an id with no row) ends the
        // screen with a toast. The return keeps the rest of onCreate from using a null type.
        if(type == null){
            Toast.makeText(this, "記録を編集できません。", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Only a positive id reads the stored row. Otherwise an empty Measure is filled in later
        // from the form.
        if(id > 0) {
            MeasureDataSource mds = new MeasureDataSource(this);
            mds.open();
            value = mds.get(id);
            mds.close();
        } else {
            value = new Measure();
        }

        setPage();

        // An optional "photo" extra preselects a picture, shown unrotated. For an existing record
        // that has its own photo, setData runs afterwards and replaces this view with the stored
        // one.
        String photoPath = intent.getStringExtra("photo");
        if(photoPath != null){
            Bitmap bitmap = Photo.get(this, Uri.parse(photoPath), 1.5F, 0);
            // The views change only when the bitmap loads. The camera button is hidden, the rotate
            // button is shown, photopath takes the URI string that readInputValue later stores,
            // and rotate_count restarts at 0.
            if(bitmap != null){
                ((ImageView) findViewById(R.id.photo)).setImageBitmap(bitmap);
                ((ImageView) findViewById(R.id.camera)).setVisibility(View.GONE);
                ((Button) findViewById(R.id.rotate)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.photopath)).setText(photoPath);
                ((TextView) findViewById(R.id.rotate_count)).setText("0");
            }
        }

        setIcon();
        setData(id);
    }

    /**
     * Reads an EditText chosen by resource id as an int. Empty or non-numeric text yields 0: ""
     * gives 0, "12a" gives 0 and "07" gives 7. The parameter shadows the field id.
     */
    private int getEditValue(int id){
        EditText et = (EditText) findViewById(id);
        String value = et.getText().toString();
        try {
            if(value.length() > 0) {
                return Integer.valueOf(value);
            }
        } catch (Exception ex){
        }
        return 0;
    }

    /**
     * Copies the inputs into value. Returns false after showing a toast when the date, start or end
     * time is invalid.
     */
    private Boolean readInputValue(){
        String hour = "";
        String minute = "";
        String startTime = "";
        String s;

        // The type id is always stored, so a new record belongs to the Type this screen was opened
        // for.
        value.setType(type.getId());

        //年月日
        try {
            // With leniency turned off, parsing rejects impossible dates such as day 30 of month
            // 02, which a lenient parse would roll over into March.
            SimpleDateFormat sdf  = new SimpleDateFormat("yyyy/MM/dd");
            int year  = getEditValue(R.id.edit_year);
            int month = getEditValue(R.id.edit_month);
            int day   = getEditValue(R.id.edit_day);
            // Empty fields have become 0 through getEditValue, so an empty month or day gives "00"
            // and fails the parse below.
            String date = String.format("%1$04d/", year)
                    + String.format("%1$02d/", month)
                    + String.format("%1$02d", day);
            sdf.setLenient(false);
            try {
                sdf.parse(date);
            } catch (ParseException e) {
                Toast.makeText(this, "日付を確認してください", Toast.LENGTH_LONG).show();
                return false;
            }
            // Packs the date as a yyyymmdd integer; month 3 and day 5 give "03" and "05" in the
            // last four digits. A year below 1000 is padded with spaces under %4d, so parseInt
            // throws and the outer catch shows the toast.
            int sdate = Integer.parseInt(String.format("%4d%02d%02d", year, month, day));
            value.setSdate(sdate);
        }
        catch(Exception e){
            Toast.makeText(this, "日付を確認してください", Toast.LENGTH_LONG).show();
            return false;
        }

        //開始時間を
        hour   = ((EditText) findViewById(R.id.edit_hour_start)).getText().toString();
        minute = ((EditText) findViewById(R.id.edit_minute_start)).getText().toString();
        int startMinute = 0;
        int startHour = 0;
        if(hour.length() > 0) {
            try {
                startHour = Integer.valueOf(hour);
                // Once an hour is given the minute must parse too, so a blank minute throws into
                // the catch below. Hours above 23 and minutes of 60 or more are rejected.
                startMinute = Integer.valueOf(minute);
                if (startHour > 23 || startMinute >= 60) {
                    Toast.makeText(this, "開始時刻を確認してください", Toast.LENGTH_LONG).show();
                    return false;
                }
            } catch (Exception ex) {
                Toast.makeText(this, "開始時刻を確認してください", Toast.LENGTH_LONG).show();
                return false;
            }
            // Stored as zero-padded HH:mm, so hour "7" and minute "5" become "07:05".
            startTime = String.format("%02d:%02d", Integer.valueOf(hour), Integer.valueOf(minute));
            value.setStime(startTime);
        }

        //終了時間
        if(type != null && type.getWriteEndTime() > 0) {
            String endTime = "";
            String hour_end   = ((EditText) findViewById(R.id.edit_hour_end)).getText().toString();
            String minute_end = ((EditText) findViewById(R.id.edit_minute_end)).getText().toString();
            // The end time and stay time are set only when the end hour is filled in, and they
            // need the start time.
            if(hour_end.length() > 0) {
                // The stay time is measured from the start, so an end hour without a start hour is
                // refused.
                if(hour.length() == 0) {
                    Toast.makeText(this, "開始時刻を確認してください", Toast.LENGTH_LONG).show();
                    return false;
                }
                int endHourVal = Integer.valueOf(hour_end);
                int endMinuteVal;
                try {
                    endMinuteVal = Integer.valueOf(minute_end);
                } catch (Exception e){
                    // 終了分が読めない場合は開始分を使う
                    endMinuteVal = Integer.valueOf(minute);
                    minute_end = minute;
                }
                if (endHourVal > 23 || endMinuteVal >= 60) {
                    Toast.makeText(this, "終了時刻を確認してください", Toast.LENGTH_LONG).show();
                    return false;
                }
                // With start 09:15, end hour 11 and an empty end minute, the fallback above stores
                // "11:15".
                endTime = String.format("%02d:%02d", Integer.valueOf(hour_end), Integer.valueOf(minute_end));
                value.setEtime(endTime);
                //滞在時間
                int stime = Integer.valueOf(hour) * 60 + Integer.valueOf(minute);
                int etime = endHourVal * 60 + endMinuteVal;
                etime = etime - stime;
                if (etime < 0) {
                    etime = 24 * 60 + etime;
                }
                value.setTime(etime);
            }
        }

        //メモ
        String memo = ((EditText)findViewById(R.id.memo)).getText().toString();
        value.setMemo(memo);

        //写真
        if(type != null && type.getWritePhoto() > 0) {
            // Copied only when the Type records photos. rotate_count holds the quarter-turn count
            // from 0 to 3 kept by rotatePhoto.
            value.setPhoto(((TextView) findViewById(R.id.photopath)).getText().toString());
            value.setRotate(Integer.parseInt(((TextView) findViewById(R.id.rotate_count)).getText().toString())); // 回転数
        }

        //数値
        if(type != null && type.getWriteNumber() > 0) {
            s = ((TextView) findViewById(R.id.number)).getText().toString();
            if (s.length() > 0) {
                // A non-integer entry makes parseInt throw out of this method; the register
                // button's catch then ends the click without saving.
                value.setNumber1(Integer.parseInt(s));
            }
        }

        //数値
        if(type != null && type.getWriteReal() > 0) {
            s = ((TextView) findViewById(R.id.real)).getText().toString();
            if (s.length() > 0) {
                try {
                    // Float.parseFloat is tried first, and StringUtil.parseFloat handles text it
                    // cannot read.
                    value.setReal(Float.parseFloat(s));
                } catch (Exception  e){
                    value.setReal(StringUtil.parseFloat(s));
                }
            }
        }

        // バックアップ用写真パスを保存
        if(value.getPhoto() != null && value.getPhoto().length()>0) {
            try {
                MyStrage strage = new MyStrage();
                value.setBackupPhoto(strage.UriToPath(this, value.getPhoto()));
            } catch (Exception e){}
        }

        return true;
    }

    /**
     * Picks stamp_edit2 when the Type records an end time and stamp_edit otherwise, then shows or
     * hides the number, real and photo rows. Because setContentView discards all views,
     * onClickSetting follows a second call with setIcon and setData to refill them.
     */
    private void setPage(){
        if(type != null && type.getWriteEndTime() > 0) {
            setContentView(R.layout.stamp_edit2);
        } else {
            setContentView(R.layout.stamp_edit);
        }

        if(type != null && type.getWriteNumber() > 0) {
            ((LinearLayout) findViewById(R.id.number_layout)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.uit_number)).setText(type.getUnitNumber());
        } else {
            ((LinearLayout) findViewById(R.id.number_layout)).setVisibility(View.GONE);
        }

        if(type != null && type.getWriteReal() > 0) {
            ((LinearLayout) findViewById(R.id.real_layout)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.uit_real)).setText(type.getUnitReal());
        } else {
            ((LinearLayout) findViewById(R.id.real_layout)).setVisibility(View.GONE);
        }

        if(type != null && type.getWritePhoto() > 0) {
            ((LinearLayout) findViewById(R.id.photo_layout)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findViewById(R.id.photo_layout)).setVisibility(View.GONE);
        }

        //タイトル
        String  s = "";
        // The title is the Type name plus "の記録", followed by "修正" when editing (id above zero) or
        // "追加" when adding.
        if(type != null) {
            s = type.getName() + "の記録";
        }
        if(id > 0){
            s += "修正";
        } else {
            s += "追加";
        }
        ((TextView)findViewById(R.id.title)).setText(s);
    }

    /**
     * _id only chooses between filling the form from value (above zero) or from defaults. The
     * listeners registered here use the field id instead, which is why onClickSetting can pass 1
     * without turning a new record into an update.
     */
    private void setData(int _id){
        Bitmap bitmap;

        final EditText et_year  = (EditText)findViewById(R.id.edit_year);
        final EditText et_month = (EditText)findViewById(R.id.edit_month);
        final EditText et_day   = (EditText)findViewById(R.id.edit_day);
        final EditText et_hour 	= (EditText)findViewById(R.id.edit_hour_start);
        final EditText et_minute= (EditText)findViewById(R.id.edit_minute_start);

        // The edit path gives the form a white background and reveals the delete button.
        if(_id > 0){
            ((LinearLayout)findViewById(R.id.top)).setBackgroundColor(Color.WHITE);
            ((Button)findViewById(R.id.delete)).setVisibility(View.VISIBLE);

            // 写真
            if(value.getPhoto().length() >0) {
                // When the stored URI no longer loads, MyStrage.PathToUri rebuilds one from the
                // photo and backup paths. value's photo is replaced only if that rebuilt URI
                // loads.
                bitmap = Photo.get(this, Uri.parse(value.getPhoto()), 1.5F, value.getRotate());
                if(bitmap == null){
                    try{
                        MyStrage strage = new MyStrage();
                        String newPhoto = strage.PathToUri(this, value.getPhoto(), value.getBackupPhoto());
                        bitmap = Photo.get(this, Uri.parse(newPhoto), 1.5F, value.getRotate());
                        if(bitmap != null){
                            value.setPhoto(newPhoto);
                        }
                    }catch (Exception e){}
                }
                if(bitmap != null) {
                    ((ImageView) findViewById(R.id.photo)).setImageBitmap(bitmap);
                    ((ImageView) findViewById(R.id.camera)).setVisibility(View.GONE);
                    ((Button) findViewById(R.id.rotate)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.photopath)).setText(value.getPhoto());
                    ((TextView) findViewById(R.id.rotate_count)).setText(String.valueOf(value.getRotate()));
                } else {
                    // If neither URI loads, a placeholder image is shown and both the camera and
                    // rotate buttons are hidden.
                    Toast.makeText(this, "写真ファイルにアクセスできませんでした。", Toast.LENGTH_LONG).show();
                    ((ImageView) findViewById(R.id.photo)).setImageResource(R.drawable.no_photo);
                    ((ImageView) findViewById(R.id.camera)).setVisibility(View.GONE);
                    ((Button) findViewById(R.id.rotate)).setVisibility(View.GONE);
                }
            }

            // 時刻
            try{
                if(type != null && type.getWriteEndTime() > 0) {
                    // The end time is split on ':' into hour and minute. A missing or malformed
                    // end time throws and is ignored, leaving the end fields empty.
                    String time[] = value.getEtime().split(":");
                    ((EditText) findViewById(R.id.edit_hour_end)).setText(time[0]);
                    ((EditText) findViewById(R.id.edit_minute_end)).setText(time[1]);
                }
            } catch (Exception e){
            }

            // 数値
            if(type != null && type.getWriteNumber() > 0) {
                ((EditText) findViewById(R.id.number)).setText(String.valueOf(value.getNumber1()));
            }

            // 数値
            if(type != null && type.getWriteReal() > 0) {
                ((EditText) findViewById(R.id.real)).setText(String.valueOf(value.getReal()));
            }

            //年月日・時刻
            try{
                // sdate is read as yyyymmdd digits through substrings 0-4, 4-6 and 6-8. Because
                // the date is set first, a failure splitting the start time still leaves the date
                // fields filled.
                et_year.setText(String.valueOf(value.getSdate()).substring(0,4));
                et_month.setText(String.valueOf(value.getSdate()).substring(4,6));
                et_day.setText(String.valueOf(value.getSdate()).substring(6,8));
                String time[] = value.getStime().split(":");
                et_hour.setText(time[0]);
                et_minute.setText(time[1]);
            }catch (Exception e){
            }

        } else {
            // A new record defaults to now. Date extras replace only the date, and the time of day
            // stays current. The month extra is zero-based like Calendar.MONTH, which is why 0 is
            // accepted and 1 is added for display.
            Calendar calendar = Calendar.getInstance();

            // 日付が渡されていればその日付を使う
            Intent intent = this.getIntent();
            int year = intent.getIntExtra("year",-1);
            int month = intent.getIntExtra("month",-1);
            int day = intent.getIntExtra("day",-1);
            if(year > 0 && month >= 0 && day > 0) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
            }

            // On the new-record path, the voice input label is cleared and shows the mike
            // drawable.
            TextView tv = (TextView)findViewById(R.id.voice_input_memo);
            tv.setText("");
            tv.setBackgroundResource(R.drawable.mike);

            //年月日
            try{
                et_year.setText(String.format("%1$04d", calendar.get(Calendar.YEAR)));
                et_month.setText(String.format("%1$02d", calendar.get(Calendar.MONTH) + 1));
                et_day.setText(String.format("%1$02d", calendar.get(Calendar.DAY_OF_MONTH)));

                et_hour.setText(String.format("%1$02d", calendar.get(Calendar.HOUR_OF_DAY)));
                et_minute.setText(String.format("%1$02d", calendar.get(Calendar.MINUTE)));
            }catch (Exception e){
            }
        }

        // 入力欄にフォーカス
        if(type != null) {
            // Focus goes to the first enabled input: the number, else the real value, else the
            // memo.
            if (type.getWriteNumber() > 0) {
                EditText et_number = (EditText) findViewById(R.id.number);
                et_number.requestFocus();
            } else if(type != null && type.getWriteReal() > 0) {
                EditText et_real = (EditText) findViewById(R.id.real);
                et_real.requestFocus();
            } else {
                EditText et_memo = (EditText) findViewById(R.id.memo);
                et_memo.requestFocus();
            }
        }

        //更新ボタン
        ((Button)findViewById(R.id.regist)).setOnClickListener(
            new Button.OnClickListener(){
                // Nothing is written unless readInputValue accepts the form. Then a positive id
                // updates that row, with the id copied into value, and any other id creates a new
                // row. The caller gets action 1 and widgets are refreshed before the screen
                // closes. Any exception is swallowed, so the screen stays open.
                public void onClick(View v){
                    try {

                        if(value != null) {
                            if (readInputValue()) {
                                MeasureDataSource ds = new MeasureDataSource(StampActivity.this);
                                ds.open();
                                if (id > 0) {
                                    value.setId(id);
                                    ds.update(value);
                                } else {
                                    ds.create(value);
                                }
                                ds.close();
                                Intent intent = new Intent();
                                intent.putExtra("action", 1);
                                StampActivity.this.setResult(Activity.RESULT_OK, intent);
                                (new Widget()).updateAllWidgets(getApplicationContext());
                                finish();
                                moveActivityToBack(StampActivity.this);
                            }
                        }
                    } catch (Exception e){}
                }
            }
        );

        //削除ボタン
        ((Button)findViewById(R.id.delete)).setOnClickListener(
                new Button.OnClickListener(){
                    public void onClick(View v){
                    // Deleting needs an existing record and an explicit confirmation. The cancel
                    // button only closes the dialog.
                    if(id > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(StampActivity.this, R.style.DialogCustomTheme);
                        builder.setTitle("確認");
                        builder.setMessage("削除してもよろしいですか？");
                        builder.setPositiveButton("削除", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteStamp();
                            }
                        });
                        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    }
                }
        );

        //キャンセルボタン
        ((Button)findViewById(R.id.cancel)).setOnClickListener(
            new Button.OnClickListener(){
                public void onClick(View v){
                    // A result is set only after the Type settings changed (action 1), so the
                    // caller refreshes. A plain cancel finishes without setting one.
                    if(action == 1 ) {
                        Intent intent = new Intent();
                        intent.putExtra("action", 1);
                        StampActivity.this.setResult(Activity.RESULT_OK, intent);
                        (new Widget()).updateAllWidgets(getApplicationContext());
                    }
                    finish();
                    moveActivityToBack(StampActivity.this);
                }
            }
        );

        //履歴入力
        MemoList ml = new MemoList();
        ml.setEditTextList(StampActivity.this.getWindow().getDecorView(), id, type.getId(), value.getMemo());

        //Admob
        if(myAdMob != null) {
            myAdMob.destroy();
        }
        myAdMob = new MyAdMob();
        myAdMob.show_admob(this, (LinearLayout) findViewById(R.id.AdMob));
    }

    @Override
    public void onDestroy(){
        if(myAdMob != null) {
            myAdMob.destroy();
        }
        super.onDestroy();
    }

    /**
     * Reached only from the delete confirmation, which requires id above zero. It removes the row,
     * reports action 1, refreshes widgets and closes the screen.
     */
    private void deleteStamp(){
        MeasureDataSource ds = new MeasureDataSource(this);
        ds.open();
        ds.delete(id);
        ds.close();
        Intent intent = new Intent();
        intent.putExtra("action",1);
        StampActivity.this.setResult(Activity.RESULT_OK, intent);
        (new Widget()).updateAllWidgets(getApplicationContext());
        finish();
        moveActivityToBack(StampActivity.this);
    }

    public void onClickIcon(View view){
    }

    private void setIcon(){
        // An image index of 0 or more selects a built-in drawable from Type.item_image. A negative
        // index means a custom picture, loaded from the Type's image path with its rotation.
        if(type.getImage() >= 0) {
            ((ImageView) findViewById(R.id.icon)).setImageResource(Type.item_image[type.getImage()]);
        } else {
            Bitmap bitmap = Photo.get(this,  Uri.parse(type.getImagePath()), 1.5F, type.getRotate());
            ((ImageView) findViewById(R.id.icon)).setImageBitmap(bitmap);
        }
    }

    //
    // パーミッション対策
    //
    public boolean checkImagePermission() {
        // Below API 33 this returns true at once. Otherwise, when READ_MEDIA_IMAGES is missing, it
        // requests it and returns false. The caller stops there, and onRequestPermissionsResult
        // resumes the action once the permission is granted.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU) {
            // API 33未満の場合は何もしない。
            return true;
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            // 権限をリクエストします。
            // リクエスト結果は、onRequestPermissionResult()が呼び出され利用可能です。
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.READ_MEDIA_IMAGES)) {
                // ユーザが拒否していたような場合も権限ダイアログを表示
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES}, PERMISSIONS_REQUEST_IMAGE);
            } else {
                // 権限ダイアログを表示
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES}, PERMISSIONS_REQUEST_IMAGE);
            }
            return false;
        }
        return true;
    }

    /** ストレージアクセス許可のダイアログ */
    private boolean checkStoragePermission(){
        // Only API 23 to 32 check READ_EXTERNAL_STORAGE, because from API 33 checkImagePermission
        // covers images. A false return means a request dialog is pending.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M || Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            // API 23未満、またはAPI 33以上の場合は何もしない。
            return true;
        }
        // パーミッションの許可状態を確認
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            // 拒否されていた場合
            // ユーザーに許可を求める
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)){
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_STORAGE);
            } else {
                //許可を求めるダイアログを表示
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_STORAGE);
            }
            // 許可を求めた（されていない）
            return false;
        }else{
            // 全ての確認が取れた場合
            return true;
        }
    }

    private boolean checkCameraPermission() {
        // Runtime camera permission exists from API 23. It returns false after requesting, and a
        // grant reaches the camera branch of onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        // Android 6.0未満(API 23未満)の場合は何もしない。
            return true;
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.CAMERA)) {
                // ユーザが拒否していたような場合も権限ダイアログを表示する
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
            } else {
                // 権限ダイアログを表示する
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
            }
            return false;
        }
        return true;
    }

    // 許可要求の結果を受け取る
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant resumes the pending action, which re-runs all its checks in order: storage,
        // image, then camera for setCamera. Each grant therefore leads to a prompt for the next
        // missing permission, one at a time. A denial leaves everything as it is.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_IMAGE:
            case PERMISSIONS_REQUEST_STORAGE: {
                // 画像・ストレージの許可が取れた場合
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // check_state tells the shared image and storage branch whether the gallery
                    // (1) or the camera (2) was waiting for the grant.
                    if(check_state == 1){
                        setPhoto(StampActivity.this);  // 再び写真選択を起動する
                    } else if (check_state == 2){
                        setCamera();  // 再びカメラを起動する
                    }
                }
            }
            break;
            case PERMISSIONS_REQUEST_CAMERA: {
                // カメラで許可が取れた場合
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setCamera();  // 再びカメラを起動する
                }
            }
        }
    }

    // 写真を設定・変更する
    public void onClick_setPhoto(View view) {
        // Set before the SD check, so a later permission grant knows to restart the gallery pick.
        check_state = 1;  // 許可を得たら本関数を起動する
        if (! (new SDCheck()).check(this)) {
            return;
        }
        setPhoto(StampActivity.this);
    }

    /**
     * The gallery opens only after both checks pass. A false check returns, and the grant callback
     * calls this again.
     */
    public void setPhoto(Context con) {
        if(!checkStoragePermission()){
            return;
        }
        if(!checkImagePermission()){
            return;
        }

        PhotoPick.gallery((Activity)con);
    }

    // カメラを起動する
    public void onClick_camera(View view) {
        check_state = 2;  // 許可を得たら本関数を起動する
        if (! (new SDCheck()).check(this)) {
            return;
        }
        setCamera();
    }

    /**
     * Permissions are checked in a fixed order before the camera starts. The URI returned by
     * PhotoPick.camera is kept for the REQUEST_CAPTURE_IMAGE branch of onActivityResult.
     */
    private void setCamera(){
        if(!checkStoragePermission())return;
        if(!checkImagePermission())return;
        if(!checkCameraPermission())return;

        picUri = PhotoPick.camera(this, picUri);
    }

    /** 写真回転 */
    public void onClick_rotatePhoto(View view) {
        rotatePhoto(StampActivity.this, view);
    }

    /** 写真回転 */
    public void rotatePhoto(Context con, View view) {
        // Each press adds one quarter turn to rotate_count, wrapping 3 back to 0, and reloads the
        // image from photopath at the new count. A count of 2 becomes 3, and 3 becomes 0.
        int rotate = 0;
        Bitmap bitmap;
        String pathStr;
        Activity act = (Activity)con;
        pathStr = ((TextView)act.findViewById(R.id.photopath)).getText().toString();
        rotate = Integer.parseInt(((TextView)act.findViewById(R.id.rotate_count)).getText().toString());
        rotate = rotate + 1;
        if(rotate == 4) rotate = 0;
        bitmap = Photo.get(con, Uri.parse(pathStr), 1.5F, rotate);
        ((ImageView) act.findViewById(R.id.photo)).setImageBitmap(bitmap);
        ((TextView)act.findViewById(R.id.rotate_count)).setText(String.valueOf(rotate));
    }

    // 時刻選択
    public void onClick_editTime(View view){
        show_time_dialog();
    }

    /**
     * Opens the start and end pickers and, on OK, writes all four values back as two-digit text
     * into the form's time fields.
     */
    private void show_time_dialog(){
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View layout = inflater.inflate(R.layout.edit_time_dialog,
                (ViewGroup) findViewById(R.id.edit_time_dialog), false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
        builder.setView(layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                EditText et_hour_start;
                EditText et_minute_start;
                EditText et_hour_end;
                EditText et_minute_end;

                et_hour_start   = ((EditText)findViewById(R.id.edit_hour_start));
                et_minute_start = ((EditText)findViewById(R.id.edit_minute_start));
                et_hour_end   = ((EditText)findViewById(R.id.edit_hour_end));
                et_minute_end = ((EditText)findViewById(R.id.edit_minute_end));

                et_hour_start.setText(String.format("%1$02d", startHour.getVal()));
                et_minute_start.setText(String.format("%1$02d", startMinute.getVal()));
                et_hour_end.setText(String.format("%1$02d", endHour.getVal()));
                et_minute_end.setText(String.format("%02d", endMinute.getVal()));
            }
        });

        // Each initial value comes from the form field first, then from value's stored HH:mm time,
        // then from the current clock.
        String hour   = ((EditText) findViewById(R.id.edit_hour_start)).getText().toString();
        String minute = ((EditText) findViewById(R.id.edit_minute_start)).getText().toString();
        String hour_end   = ((EditText) findViewById(R.id.edit_hour_end)).getText().toString();
        String minute_end = ((EditText) findViewById(R.id.edit_minute_end)).getText().toString();
        try{
            if(value != null ){
                // The stored time is used only when both fields of the pair are empty; "07:05"
                // yields "07" from substring(0,2) and "05" from substring(3,5).
                if(hour.length() == 0 && minute.length() == 0 && value.getStime().length()>0){
                    hour   = value.getStime().substring(0,2);
                    minute = value.getStime().substring(3,5);
                }
                if(hour_end.length() == 0 && minute_end.length() == 0 && value.getEtime().length()>0){
                    hour_end   = value.getEtime().substring(0,2);
                    minute_end = value.getEtime().substring(3,5);
                }
            }
        }catch (Exception e){
        }
        // If either field of a pair is still empty, both are replaced by the current hour and
        // minute.
        if(hour.length() == 0 || minute.length() == 0){
            Calendar calendar = Calendar.getInstance();
            hour = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY) );
            minute = String.format("%02d", calendar.get(Calendar.MINUTE));
        }
        if(hour_end.length() == 0 || minute_end.length() == 0){
            Calendar calendar = Calendar.getInstance();
            hour_end = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY) );
            minute_end = String.format("%02d", calendar.get(Calendar.MINUTE));
        }

        // The new pickers are kept in fields so that the OK listener above reads these same
        // instances.
        CustomTimePicker[] pickers = CustomTimePicker.addStartEnd(this, layout);
        startHour = pickers[0];
        startMinute = pickers[1];
        endHour = pickers[2];
        endMinute = pickers[3];

        Calendar c = Calendar.getInstance();
        if (hour.length() > 0 && minute.length() > 0) {
            startHour.setValue(Integer.parseInt(hour));
            startMinute.setValue(Integer.parseInt(minute));
        }else{
            startHour.setValue(c.get(Calendar.HOUR_OF_DAY));
            startMinute.setValue(c.get(Calendar.MINUTE));
        }
        if (hour_end.length() > 0 && minute_end.length() > 0) {
            endHour.setValue(Integer.parseInt(hour_end));
            endMinute.setValue(Integer.parseInt(minute_end));
        }else{
            endHour.setValue(c.get(Calendar.HOUR_OF_DAY));
            endMinute.setValue(c.get(Calendar.MINUTE));
        }
        builder.create().show();
    }

    /**
     * Fills the recorded-field checkboxes and units of an icon_edit_dialog layout from type. The
     * unit fields show while their checkbox is checked.
     */
    static void fillTypeSetting(final View layout, Type type){
        // Only a flag equal to 1 checks a box, so any other value leaves it as the layout sets it.
        if(type.getWriteEndTime() == 1){
            ((CheckBox)layout.findViewById(R.id.endtime)).setChecked(true);
        }
        final CheckBox chb_number = (CheckBox)layout.findViewById(R.id.number);
        if(type.getWriteNumber() == 1){
            chb_number.setChecked(true);
            ((LinearLayout)layout.findViewById(R.id.unit_number_layout)).setVisibility(View.VISIBLE);
            ((EditText)layout.findViewById(R.id.unit_number)).setText(type.getUnitNumber());
        }
        // Keeps the unit row's visibility in step with the checkbox while the dialog is open.
        chb_number.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chb_number.isChecked()){
                   ((LinearLayout)layout.findViewById(R.id.unit_number_layout)).setVisibility(View.VISIBLE);
                } else {
                    ((LinearLayout)layout.findViewById(R.id.unit_number_layout)).setVisibility(View.GONE);
                }
            }
        });
        final CheckBox chb_real = (CheckBox)layout.findViewById(R.id.real);
        if(type.getWriteReal() == 1){
            chb_real.setChecked(true);
            ((LinearLayout)layout.findViewById(R.id.unit_real_layout)).setVisibility(View.VISIBLE);
            ((EditText)layout.findViewById(R.id.unit_real)).setText(type.getUnitReal());
        }
        chb_real.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chb_real.isChecked()){
                    ((LinearLayout)layout.findViewById(R.id.unit_real_layout)).setVisibility(View.VISIBLE);
                } else {
                    ((LinearLayout)layout.findViewById(R.id.unit_real_layout)).setVisibility(View.GONE);
                }
            }
        });
        if(type.getWritePhoto() == 1){
            ((CheckBox)layout.findViewById(R.id.photo)).setChecked(true);
        }
    }

    /**
     * Copies the recorded-field checkboxes and units of an icon_edit_dialog layout into type.
     */
    static void readTypeSetting(View layout, Type type){
        // Flags are written as 1 or 0. A unit is overwritten only while its checkbox is checked,
        // so an unchecked field keeps its old unit in the Type.
        if(((CheckBox)layout.findViewById(R.id.endtime)).isChecked()){
            type.setWriteEndTime(1);
        }else{
            type.setWriteEndTime(0);
        }

        if(((CheckBox)layout.findViewById(R.id.number)).isChecked()){
            type.setWriteNumber(1);
            String unit = ((EditText)layout.findViewById(R.id.unit_number)).getText().toString();
            type.setUnitNumber(unit);
        }else{
            type.setWriteNumber(0);
        }

        if(((CheckBox)layout.findViewById(R.id.real)).isChecked()){
            type.setWriteReal(1);
            String unit = ((EditText)layout.findViewById(R.id.unit_real)).getText().toString();
            type.setUnitReal(unit);
        }else{
            type.setWriteReal(0);
        }

        if(((CheckBox)layout.findViewById(R.id.photo)).isChecked()){
            type.setWritePhoto(1);
        }else{
            type.setWritePhoto(0);
        }
    }

    /* スタンプ設定変更 */
    public void onClickSetting(View view){
        // Edits the Type's name and its recorded fields in a dialog, and on OK saves the Type and
        // rebuilds the form.
        LayoutInflater inflater = LayoutInflater.from(this);
        final View layout = inflater.inflate(R.layout.icon_edit_dialog,
                (ViewGroup) findViewById(R.id.update_name_dialog), false);
        final EditText textEdit = (EditText) layout.findViewById(R.id.name);
        textEdit.setText(type.getName());

        fillTypeSetting(layout, type);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCustomTheme);
        builder.setView(layout);
        builder.setTitle("「" + type.getName() + "」の修正");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                // The form is copied into value first, because setPage below replaces every view
                // and setData(1) then refills them from value.
                readInputValue();

                String name = textEdit.getText().toString();
                type.setName(name);

                readTypeSetting(layout, type);

                TypeDataSource typeDS = new TypeDataSource(StampActivity.this);
                typeDS.open();
                typeDS.update(type);
                typeDS.close();

                // 画面を更新する
                setPage();
                setIcon();
                setData(1);
                // Marks the change so that cancel or Back still report action 1 and refresh the
                // widgets.
                action = 1;
                ((EditText)findViewById(R.id.memo)).setText(value.getMemo());
            }
        });
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dlg = builder.create();

        // The dialog is shown through MyDialog so the onShow listener can raise the soft keyboard
        // for the name field.
        MyDialog myDlg = new MyDialog(dlg);
        myDlg.setOnShowListener(new MyDialog.OnShowListener(){
            @Override
            public void onShow(DialogInterface dialog) {
                // ソフトキーボードを表示
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textEdit, 0);
            }
        });
        myDlg.show();
    }

    // 日時選択
    public void showDateTimePicker(View view){
        // The date fields hold a 1-based month and DatePicker uses a 0-based one, so the month is
        // lowered by one going in and raised by one coming out. Text that cannot be parsed leaves
        // the picker at its default.
        final LayoutInflater inflater = LayoutInflater.from(StampActivity.this);
        final View layout = inflater.inflate(R.layout.date_time_dialog,
                (ViewGroup) findViewById(R.id.date_time_dialog), false);
        AlertDialog.Builder builder = new AlertDialog.Builder(StampActivity.this, R.style.DialogCustomTheme);
        builder.setView(layout);
        final DatePicker date_picker = (DatePicker) layout.findViewById(R.id.date);
        final TimePicker time_picker = (TimePicker) layout.findViewById(R.id.time);
        time_picker.setIs24HourView(true);
        // Blocking descendant focus keeps the pickers' inner text fields from taking focus.
        date_picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        time_picker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        final EditText edit_year = (EditText)findViewById(R.id.edit_year);
        final EditText edit_month = (EditText)findViewById(R.id.edit_month);
        final EditText edit_day = (EditText)findViewById(R.id.edit_day);
        final EditText et_hour = (EditText)findViewById(R.id.edit_hour_start);
        final EditText et_minute = (EditText)findViewById(R.id.edit_minute_start);

        // 値を取得
        String y= edit_year.getText().toString();
        String m= edit_month.getText().toString();
        String d= edit_day.getText().toString();
        String h= et_hour.getText().toString();
        String mi= et_minute.getText().toString();

        // 初期値設定
        if(y.length() > 0 && m.length() > 0 && d.length() > 0) {
            try {
                date_picker.init(Integer.valueOf(y), Integer.valueOf(m) - 1, Integer.valueOf(d), null);
            } catch (Exception e) {
            }
        }

        if(h.length() > 0 && mi.length() > 0) {
            try {
                time_picker.setCurrentHour(Integer.valueOf(h));
                time_picker.setCurrentMinute(Integer.valueOf(mi));
            }catch(Exception e){
            }
        }

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                int year = date_picker.getYear();
                int month = date_picker.getMonth() + 1;
                int day = date_picker.getDayOfMonth();
                edit_year.setText(String.format("%04d", year));
                edit_month.setText(String.format("%02d", month));
                edit_day.setText(String.format("%02d", day));

                EditText et_hour = (EditText)findViewById(R.id.edit_hour_start);
                EditText et_minute = (EditText)findViewById(R.id.edit_minute_start);
                // The picker is in 24-hour view, so the hour written back runs from 00 to 23.
                et_hour.setText( String.format("%1$02d",time_picker.getCurrentHour() ));
                et_minute.setText( String.format("%1$02d",time_picker.getCurrentMinute() ));
            }
        });
        builder.create().show();
    }

    // 日付のみ選択
    public void showDatePicker(View view){
        // Same as showDateTimePicker, but only the year, month and day fields are read and
        // written.
        final LayoutInflater inflater = LayoutInflater.from(StampActivity.this);
        final View layout = inflater.inflate(R.layout.date_dialog, (ViewGroup) findViewById(R.id.date_dialog), false);
        AlertDialog.Builder builder = new AlertDialog.Builder(StampActivity.this, R.style.DialogCustomTheme);
        builder.setView(layout);
        final DatePicker date_picker = (DatePicker) layout.findViewById(R.id.date_picker);
        date_picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        final EditText edit_year = (EditText)findViewById(R.id.edit_year);
        final EditText edit_month = (EditText)findViewById(R.id.edit_month);
        final EditText edit_day = (EditText)findViewById(R.id.edit_day);

        // 値を取得
        String y= edit_year.getText().toString();
        String m= edit_month.getText().toString();
        String d= edit_day.getText().toString();

        // 初期値設定
        if(y.length() > 0 && m.length() > 0 && d.length() > 0) {
            try {
                date_picker.init(Integer.valueOf(y), Integer.valueOf(m)-1, Integer.valueOf(d), null);
            }catch (Exception e) {
            }
        }

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                int year = date_picker.getYear();
                int month = date_picker.getMonth() + 1;
                int day = date_picker.getDayOfMonth();
                edit_year.setText(String.format("%04d", year));
                edit_month.setText(String.format("%02d", month));
                edit_day.setText(String.format("%02d", day));
            }
        });
        builder.create().show();
    }

    public void onClick_voice_memo(View view){
        // The VoiceInput is kept in a field so that the REQUEST_VOICE branch of onActivityResult
        // calls recv on the same instance that started recognition.
        voiceInput = new VoiceInput(this);
        voiceInput.start("メモ欄入力",(EditText)findViewById(R.id.memo), VoiceInput.ADD_EDITTEXT);
    }

    @Override
    public void onActivityResult(int requestCode,int resCode,Intent data) {
        // Only successful results are handled; a cancelled pick or capture leaves the form
        // unchanged.
        if (resCode == RESULT_OK) {
            if(requestCode == MyAction.REQUEST_VOICE) {
                voiceInput.recv(data, "この中にありますか");

            } else if(requestCode == MyAction.REQUEST_GALLERY){
                Bitmap bitmap;

                // A gallery pick is shown unrotated, and its URI string goes into photopath for
                // readInputValue. From KITKAT onward the full URI string is stored; earlier
                // versions rebuild it from scheme, host and path.
                bitmap = Photo.get(this, data.getData(), 1.5F, 0);

                try {
                    ((ImageView) findViewById(R.id.camera)).setVisibility(View.GONE);
                    ((Button) findViewById(R.id.rotate)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.rotate_count)).setText("0");

                    ((ImageView) findViewById(R.id.photo)).setImageBitmap(bitmap);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        try {
                            String filePath = data.getData().toString();
                            ((TextView) findViewById(R.id.photopath)).setText(filePath);
                        } catch (Exception e){
                            ((TextView) findViewById(R.id.photopath)).setText(data.getData().toString());
                        }
                    } else {
                        ((TextView) findViewById(R.id.photopath)).setText(data.getData().getScheme() + "://" + data.getData().getHost() + data.getData().getPath());
                    }
                } catch(Exception  e ){
                    ((TextView) findViewById(R.id.photopath)).setText("");
                    Toast.makeText(this,"画像の取得に失敗しました。",Toast.LENGTH_LONG).show();
                }
            }
            else if(requestCode == MyAction.REQUEST_CAPTURE_IMAGE){
                try {
                    // When the camera returns its own URI, that URI replaces picUri, and MyPref's
                    // extra-output setting moves from -1 to 1.
                    if (data.getData() != null) {
                        picUri = data.getData();      // 結果のインテントで写真のURIが返された場合
                        if (MyPref.isNeedExtraOutput(this) == -1) {
                            MyPref.setNeedExtraOutput(this, 1);
                        }
                    }
                }catch(Exception e){
                }

                Bitmap bitmap;
                try {
                    bitmap = Photo.get(this, picUri, 1.5F, 0);
                    if(bitmap != null) {
                        // ボタンの表示調整
                        ((ImageView) findViewById(R.id.photo)).setImageBitmap(bitmap);
                        ((ImageView) findViewById(R.id.camera)).setVisibility(View.GONE);
                        ((Button) findViewById(R.id.rotate)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.rotate_count)).setText("0");
                        ((TextView) findViewById(R.id.photopath)).setText(picUri.toString());
                        // A loaded picture ends the method here, so only failed loads reach the
                        // toast below and set MyPref's extra-output setting to 0.
                        return;
                    }
                }catch(Exception e) {
                }
                MyPref.setNeedExtraOutput(this, 0);
                Toast.makeText(this,"画像の取得に失敗しました。",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        // Back behaves like the cancel button: action 1 reports the settings change and refreshes
        // widgets before the screen finishes.
        switch( keyCode ) {
            case KeyEvent.KEYCODE_BACK:
                if(action == 1 ) {
                    Intent intent = new Intent();
                    intent.putExtra("action", 1);
                    StampActivity.this.setResult(Activity.RESULT_OK, intent);
                    (new Widget()).updateAllWidgets(getApplicationContext());
                    moveActivityToBack(StampActivity.this);
                }
                finish();
                moveActivityToBack(StampActivity.this);
                return false;
            default:
                break;
        }
        return false;
    }

    /**
     * MyPref.moveActivityToBack is called only when the launching intent carried
     * moveActivityToBack as true; otherwise nothing happens.
     */
    private void moveActivityToBack(Activity act){
        Intent intent = getIntent();
        Boolean moveActivityToBack = intent.getBooleanExtra("moveActivityToBack", false);
        if(moveActivityToBack) {
            MyPref.moveActivityToBack(act);
        }
    }
}
