/*
 * Builds one row per calendar entry and adds it to a parent LinearLayout. drawMeasure draws a
 * recorded measurement and drawPlan draws a planned entry. Each row's root is tagged "PLAN". A
 * click on it opens an edit screen through startActivityForResult, which reads the record id from
 * a child TextView's tag: id 1 for measurements, id 2 for plans (through showEditPlan). When
 * Photo.get returns null for a stored picture, the path is rebuilt through MyStrage, and a rebuilt
 * path that loads is written back to the database. The Context must be an Activity, because the
 * click handlers cast it.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.MeasureDataSource;
import jp.melvono.hiron.StampCalendar.database.MeasurePlan;
import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;
import jp.melvono.hiron.StampCalendar.database.TagDataSource;
import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;
import jp.melvono.hiron.StampCalendar.util.DatePlanDBFormat;
import jp.melvono.hiron.StampCalendar.util.MyAction;
import jp.melvono.hiron.StampCalendar.util.MyStrage;
import jp.melvono.hiron.StampCalendar.util.Photo;
import jp.melvono.hiron.StampCalendar.util.RealPathUtil;

/**
 * Holds no fields, so one instance can draw any number of rows; each call builds fresh views.
 */
public class DrawUtil {
    public DrawUtil(){

    }
    /**
     * 測定を表示
     * @param con
     * @param value
     * @param show_date
     * @param parent
     * @param time_params
     * @param plan_params
     * @param metrics
     */
    public void drawMeasure(final Context con,final MeasurePlan value,Boolean show_date,LinearLayout parent,LinearLayout.LayoutParams time_params,LinearLayout.LayoutParams plan_params,DisplayMetrics metrics){

        //テンプレを読み込む
        TypeDataSource measureTypeDS = new TypeDataSource(con);
        // The template is read in its own open/close span before any view exists, so a missing
        // template (null at 53) returns without touching parent.
        measureTypeDS.open();
        Type measureType = measureTypeDS.get(value.getType());
        measureTypeDS.close();

        if (measureType == null){
            return;
        }

        //全体を囲う
        LinearLayout ll = new LinearLayout(con);
        // Both draw methods tag their root with this same string, so measurement and plan rows
        // carry one shared marker.
        ll.setTag("PLAN");

        //画面遷移
        ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // v is the row root; the child with id 1 is the time TextView set up below, whose
                // tag holds the measurement id as a string.
                TextView tv = (TextView) v.findViewById(1);
                int id = Integer.valueOf(tv.getTag().toString());
                Intent intent = new Intent(con, StampActivity.class);
                intent.putExtra("id", id);
                // The template id travels with the record id, so the opened screen gets both.
                intent.putExtra("type_id", value.getType());
                ((Activity) con).startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
            }
        });
        //時間など
        LinearLayout ll_time = new LinearLayout(con);
        ll_time.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params_ll_time = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_ll_time.gravity = Gravity.TOP;
        // With show_date false no date line is added; instead the time text gets a 20-pixel top
        // margin.
        if(show_date) {
            //何日のデータか
            TextView tv_date = new TextView(con);
            tv_date.setTextColor(Color.BLACK);
            tv_date.setTextSize(12);
            tv_date.setText(DatePlanDBFormat.getStartDate(value));
            ll_time.addView(tv_date,params_ll_time);
        }else{
            params_ll_time.setMargins(0,20,0,0);
        }

        //時間などの表示
        TextView tv_time = new TextView(con);
        tv_time.setTextColor(Color.BLACK);
        tv_time.setTextSize(12);
        tv_time.setId(1);
        // The click listener above parses this tag back to an int, so it must stay the plain
        // numeric id.
        tv_time.setTag(String.valueOf(value.getId()));
        String mesure_time = value.getStime();
        if(mesure_time.length()>=0){
            // The end time is appended only when the template enables end times and one is stored,
            // e.g. "09:00〜10:30"; otherwise only the start time shows.
            if(measureType.getWriteEndTime()>0 && value.getEtime() != null){
                tv_time.setText(mesure_time+"〜"+value.getEtime());
            }else{
                tv_time.setText(mesure_time);
            }
        }
        ll_time.addView(tv_time,params_ll_time);
        //本体へ配置 時間
        ll.addView(ll_time, time_params);
        //画像指定
        ImageView image_view = new ImageView(con);
        // The icon is 30 scaled-density units square, e.g. scaledDensity 2.0 gives 60 by 60
        // pixels.
        LinearLayout.LayoutParams lp_icon = new LinearLayout.LayoutParams((int) (30 * metrics.scaledDensity), (int) (30 * metrics.scaledDensity));
        lp_icon.setMargins(0, 20, 10, 0);

        // A non-negative value indexes the built-in icons in Type.item_image; a negative value
        // means a user picture stored at getImagePath.
        if (measureType.getImage()>=0) {
            image_view.setImageResource(Type.item_image[measureType.getImage()]);
        }else{
            Bitmap bitmap = Photo.get(con, Uri.parse(measureType.getImagePath()), (float) 1.5, measureType.getRotate());
            if(bitmap == null) {
                try {
                    MyStrage strage = new MyStrage();
                    // PathToUri rebuilds a usable URI from the stored path and its backup. If that
                    // loads, the template is updated so later draws use the new path directly. Any
                    // exception here is swallowed, leaving bitmap null so the no_photo placeholder
                    // is shown.
                    String reImagePath = strage.PathToUri(con, measureType.getImagePath(), measureType.getBackupPhoto());
                    bitmap = Photo.get(con, Uri.parse(reImagePath), (float) 1.5, measureType.getRotate());
                    if(bitmap != null) {
                        measureType.setImagePath(reImagePath);
                        TypeDataSource measureTypeDataSource = new TypeDataSource(con);
                        measureTypeDataSource.open();
                        measureTypeDataSource.update(measureType);
                        measureTypeDataSource.close();
                    }
                }catch(Exception e){}
            }
            if(bitmap != null){
                image_view.setImageBitmap(bitmap);
            }else {
                image_view.setImageResource(R.drawable.no_photo);
            }
        }

        //写真
        ll.addView(image_view,lp_icon);

        //記録した内容
        LinearLayout ll_plan = new LinearLayout(con);
        ll_plan.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params_plan_details = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_plan_details.setMargins(0, 0, 0, 0);

        //保存してあるなら画像を表示する
        if(
            measureType.getWritePhoto()>0 &&
            value.getPhoto().length()>0
        ){
            Bitmap bitmap = Photo.get(con, Uri.parse(value.getPhoto()), (float) 1.5, value.getRotate());
            if(bitmap == null) {
                try {
                    MyStrage strage = new MyStrage();
                    String reImagePath = strage.PathToUri(con, value.getPhoto(), value.getBackupPhoto());
                    bitmap = Photo.get(con, Uri.parse(reImagePath), (float) 1.5, value.getRotate());
                    if(bitmap != null) {
                        value.setPhoto(reImagePath);
                        // Only Measure instances are written back, which keeps the cast on 160
                        // valid; for other values the rebuilt path lives only in this object.
                        if(value.isMeasure()) {
                            MeasureDataSource measureDataSource = new MeasureDataSource(con);
                            measureDataSource.open();
                            measureDataSource.update((Measure) value);
                            measureDataSource.close();
                        }
                    }
                }catch(Exception e){}
            }
            ImageView image_photo_view = new ImageView(con);
            if(bitmap != null){
                image_photo_view.setImageBitmap(bitmap);
            }else {
                image_photo_view.setImageResource(R.drawable.no_photo);
            }
            // The tag carries the photo string, including a path rebuilt at 156, for the viewer
            // click below.
            image_photo_view.setTag(value.getPhoto());
            image_photo_view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String img_str = v.getTag().toString();
                    if (img_str == null) return;
                    Uri uri = Uri.parse(img_str);
                    //メディアのURIでなければ実パスに変換する
                    if(!img_str.startsWith("content://media/external/images/media/")) {
                        RealPathUtil rpu = new RealPathUtil();
                        img_str = rpu.getRealPath(con, uri);
                    }
                    uri = Uri.parse(img_str);
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Any exception from starting the viewer, such as no app able to show images,
                    // is ignored, so a tap then does nothing.
                    try {
                        con.startActivity(intent);
                    } catch (Exception e) {}
                }
            });
            ll_plan.addView(image_photo_view, plan_params);
        }

        String plan_memo = "";
        // The duration is in minutes: under 60 shows e.g. "45分"; otherwise 135 splits into hours 2
        // and minutes 135-120=15, giving "2時間 15分".
        if(measureType.getWriteEndTime()>0) {
            if (value.getTime()<60) {
                plan_memo = value.getTime() + "分" + "\n";
            }else{
                int hours = value.getTime()/60;
                int minutes = value.getTime()-hours*60;//余り
                plan_memo = hours + "時間" + " " + minutes + "分" + "\n";
            }
        }
        // Number and real values are each appended with their template unit and a newline; the
        // memo comes last with no newline.
        if( measureType.getWriteNumber()>0) {
            plan_memo = plan_memo + value.getNumber1() + measureType.getUnitNumber()+ "\n" ;
        }
        if( measureType.getWriteReal()>0) {
            plan_memo = plan_memo + value.getReal() + measureType.getUnitReal()+ "\n" ;
        }
        plan_memo = plan_memo + value.getMemo();
        // The text view is added only when the combined text is non-empty.
        if(plan_memo.length() > 0){
            TextView tv_memo = new TextView(con);
            tv_memo.setText(plan_memo);
            tv_memo.setTextColor(Color.BLACK);
            tv_memo.setGravity(Gravity.LEFT);
            ll_plan.addView(tv_memo,plan_params);
        }
        // ll_plan is added even when it holds no photo and no text.
        ll.addView(ll_plan,params_plan_details);

        parent.addView(ll);

    }
    /**
     * プランを表示
     * @param value
     * @param params_time
     * @param params_plan
     */
    public void drawPlan(
            final Context con,
            MeasurePlan value,
            TagDataSource tagDataSource,
            LinearLayout parent,
            LinearLayout.LayoutParams params_time,
            LinearLayout.LayoutParams params_plan,
            LinearLayout.LayoutParams params_memo,
            final int year, final int month, final int day
    ){

        if(value.getTag() > 0){
            tagDataSource.getTag(value.getTag());
        }

        // The vertical root stacks two rows: time, icon and title first, then the memo.
        LinearLayout ll = new LinearLayout(con);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setTag("PLAN");

        //クリックイベントを作成
        ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The date arrives as the listener's captured final parameters, so each row opens
                // the editor for the day it was drawn on.
                showEditPlan(con, v, year, month, day);
            }
        });

        LinearLayout ll_memo = new LinearLayout(con);//メモを配置
        //時間を表示
        LinearLayout ll_time_and_icon_body = new LinearLayout(con);

        TextView tv_time = new TextView(con);
        tv_time.setId(1);
        tv_time.setTextColor(Color.BLACK);
        tv_time.setTextSize(12);
        //時間の表示制御
        String sTime = value.getStime();
        // A null or empty start shows no time. A start that differs from the end shows
        // "start〜end", e.g. "10:00〜11:00". A start equal to the end shows once.
        if(sTime!=null){
            if(sTime.length() > 0) {
                String eTime = value.getEtime();
                if (!sTime.equals(eTime)) {
                    sTime = sTime + "〜" + eTime;
                }
            }else{
                sTime = "";
            }
        }else{
            sTime = "";
        }

        //時間の表示制御
        if(value.getNotify() > 0){
            sTime = sTime + "\n" + value.getNotify() + "分前通知";
        }

        tv_time.setText(sTime);
        ll_time_and_icon_body.addView(tv_time, params_time);

        // -2 means no icon view at all. 0 or more indexes Plan.item_image. Another negative value
        // with a path loads that picture. Another negative value with a null path still adds an
        // empty ImageView.
        if(value.getImage() != -2) {
            // Unlike drawMeasure, which takes metrics as a parameter, this method reads them from
            // the Activity's default display.
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) con).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            LinearLayout.LayoutParams lp_icon = new LinearLayout.LayoutParams((int) (30 * metrics.scaledDensity), (int) (30 * metrics.scaledDensity));
            lp_icon.setMargins(0, 0, 10, 0);

            ImageView image_view = new ImageView(con);
            if (value.getImage() >= 0) {
                image_view.setImageResource(Plan.item_image[value.getImage()]);
            } else if (value.getImagePath() != null) {
                Bitmap bitmap = Photo.get(con, Uri.parse(value.getImagePath()), (float) 1.5, value.getRotate());
                if (bitmap == null) {
                    try {
                        MyStrage strage = new MyStrage();
                        String reImagePath = strage.PathToUri(con, value.getPhoto(), value.getBackupPhoto());
                        bitmap = Photo.get(con, Uri.parse(reImagePath), (float) 1.5, value.getRotate());
                        // Only non-measure values are saved back, which keeps the cast to Plan on
                        // 310 valid.
                        if (bitmap != null) {
                            value.setPhoto(reImagePath);
                            if (!value.isMeasure()) {
                                PlanDataSource planDataSource = new PlanDataSource(con);
                                planDataSource.open();
                                planDataSource.updatePlan((Plan) value);
                                planDataSource.close();
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                if (bitmap != null) {
                    image_view.setImageBitmap(bitmap);
                } else {
                    image_view.setImageResource(R.drawable.no_photo);
                }
            }
            ll_time_and_icon_body.addView(image_view, lp_icon);
        }

        //タイトルを設定
        TextView tv_title = new TextView(con);
        // The id 2 and the plan-id tag are what showEditPlan uses to find the record from the
        // clicked row.
        tv_title.setId(2);
        tv_title.setTag(String.valueOf(value.getId()));
        tv_title.setText(value.getTitle());
        //タグ情報
        int[] tag_color = tagDataSource.getTagsColor(value.getTag());
        if(tag_color != null){
            tv_title.setTextColor(con.getResources().getColor(ColorResource.getColor(tag_color[0])));
            tv_title.setBackgroundResource(ColorResource.getDrawable(tag_color[1]));
        }else{
            tv_title.setTextColor(Color.BLACK);
            tv_title.setBackgroundResource(R.color.lightgray);
        }
        tv_title.setTextSize(16);
        tv_title.setGravity(Gravity.LEFT);
        tv_title.setPadding(6,2,6,2);
        TextView tv_memo = new TextView(con);
        tv_memo.setId(3);

        // Place and memo each become a labelled line, and each is skipped when null or empty.
        String memo = "";
        //場所とメモ
        if(value.getPlace() != null) {
            if (value.getPlace().length() > 0) {
                memo += "場所:" + value.getPlace()+"\n" ;
            }
        }
        if(value.getMemo() != null) {
            if (value.getMemo().length() > 0) {
                memo += "メモ:" + value.getMemo()+"\n" ;
            }
        }

        ll_time_and_icon_body.addView(tv_title, params_plan);
        // The memo view is added only with text, but ll_memo is still added to the row at 369 even
        // when empty.
        if(memo.length()>0){
            tv_memo.setText(memo);
            tv_memo.setTextColor(Color.BLACK);
            tv_memo.setTextSize(12);
            ll_memo.addView(tv_memo, params_memo);
        }

        ll.addView(ll_time_and_icon_body);
        ll.addView(ll_memo);

        parent.addView(ll);
    }
    /**
     * 予定を編集
     * @param con
     * @param v
     * @param year
     * @param month
     * @param day
     */
    private void showEditPlan(Context con,View v,int year,int month,int day){
        // Works only on a row built by drawPlan, where the title view with id 2 carries the plan
        // id tag. The editor gets that id plus the row's date, and uses the same request code as
        // the measurement screen.
        TextView tv_title = (TextView) v.findViewById(2);
        int id = Integer.valueOf(tv_title.getTag().toString());
        Intent intent = new Intent(con,PlanEditActivity.class);
        intent.putExtra("id" , id);
        intent.putExtra("year" , year);
        intent.putExtra("month" , month);
        intent.putExtra("day" , day);
        ((Activity)con).startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
    }
    
}
