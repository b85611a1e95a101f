/*
 * Shows a paged list of the recorded measures for one stamp type, with a bar of icons for
 * switching types and summary blocks for time, number and real-valued fields. onCreate takes the
 * type from the "type_id" intent extra, or from Measure.load when it is absent or negative. It
 * then calls changeList, which loads the type, sets the title and header icon, chooses the page
 * size, restarts at the first page, draws it through drawMeasure and stores the id with
 * Measure.save. The fields _type_id, _start and DISP_COUNT are shared state: changeList writes
 * them, and drawMeasure and onClick read them to fetch and page rows.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.MeasureDataSource;
import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;
import jp.melvono.hiron.StampCalendar.util.MyAdMob;
import jp.melvono.hiron.StampCalendar.util.MyStrage;
import jp.melvono.hiron.StampCalendar.util.Photo;

public class StampListActivity extends Activity {
	
	TextView date_view = null;
	TextView time_view = null;
	/**
	 * -1 means no type yet; onCreate replaces it before anything is drawn.
	 */
	int _type_id = -1;
	/**
	 * Result handed back through setResult when Back is pressed; set to 1 once a returned child
	 * activity reports action 1.
	 */
	private int _action = 0;
	/**
	 * Page size, used both as the query limit and to decide whether a next page exists; changeList
	 * sets it to 10 or 100 before the first page is drawn, so this 50 is never used for a query.
	 */
	int DISP_COUNT = 50;
	/**
	 * Offset of the first row on the current page; prev and next move it by DISP_COUNT, and
	 * changeList resets it to 0.
	 */
	int _start = 0;

	MyAdMob myAdMob = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	//タイトルを表示しない。
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		// requestWindowFeature has to run before setContentView; Android refuses window feature
		// requests once content has been set.
		setContentView(R.layout.stamp_list);
		
		_type_id = this.getIntent().getIntExtra("type_id", -1);
		if(_type_id<0){
			_type_id = Measure.load(this);
		}
		changeList(_type_id);

		setIcons();
		

		//admob
		myAdMob = new MyAdMob();
		// Shows the ad inside the AdMob layout; onDestroy releases it through destroy().
		myAdMob.show_admob(this,(LinearLayout)findViewById(R.id.AdMob));
	}
	
    @Override
	public void onDestroy() {
    	//AdMob
		if (myAdMob != null) {
			myAdMob.destroy();
		}
    	super.onDestroy();
	}

    /**
     * Builds one square ImageButton per active type, each a seventh of the screen width (a 1080 px
     * wide screen gives 154 px buttons). Each button is tagged with its type id so a click calls
     * changeList for that type. The bar is emptied first, so calling this again does not duplicate
     * buttons.
     */
    private void setIcons(){
    	DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int icon_width = metrics.widthPixels/7;
		LayoutParams lp = new LinearLayout.LayoutParams( icon_width, icon_width );

		LinearLayout icon_bar = (LinearLayout)findViewById(R.id.icon_bar);
		icon_bar.removeAllViews();

		TypeDataSource datasource = new TypeDataSource(this);
		datasource.open();
        List<Type> types = datasource.getActiveData();
        datasource.close();

		for (int i=0;i<types.size();i++) {
			ImageButton imgbut = new ImageButton(StampListActivity.this);
			Type type = types.get(i);
			imgbut.setLayoutParams(lp);
			imgbut.setBackgroundDrawable( getResources().getDrawable(R.drawable.button_gryph) );

			// A non-negative image index picks a built-in drawable from Type.item_image; a
			// negative one means the type uses the photo at getImagePath.
			if(type.getImage()>=0){
				imgbut.setImageResource(Type.item_image[type.getImage()]);
			}else{
				
				Bitmap bm = Photo.get(this,Uri.parse(type.getImagePath()),1.5f,type.getRotate());
				// When the stored photo will not decode, a new URI is built by MyStrage.PathToUri
				// from the path and getBackupPhoto. If that decodes, it is saved on the type so
				// later loads use it directly. Any exception leaves bm null, and the button then
				// has no image.
				if(bm==null){
					//写真が壊れている場合。
					//バックアップがなくても処理を行う。
					try{
						MyStrage strage = new MyStrage();
						String uri = strage.PathToUri(StampListActivity.this,type.getImagePath(),type.getBackupPhoto());
						
						bm = Photo.get(this,Uri.parse(uri),1.5f,type.getRotate());
						if(bm!=null){
							//保存
							type.setImagePath(uri);
							TypeDataSource type_datasource = new TypeDataSource(this);
							type_datasource.open();
					    	type_datasource.update(type);
					    	type_datasource.close();
						}
					}catch(Exception e){
					}				
				}
				imgbut.setImageBitmap(bm);
			}
			imgbut.setTag(String.valueOf(type.getId()));
			//イベントの追加
	        imgbut.setOnClickListener( new View.OnClickListener() {
	                @Override
	                public void onClick( View v ) {

	                	// The tag holds the type id as a string, set when the button was built.
	                	String tag = v.getTag().toString();
	                	if(tag.length()>0){
	                		changeList(Integer.valueOf(tag));
	                	}
	                }
	        });			
	        icon_bar.addView(imgbut);
		}

    }
    
    /**
     * Resolves the header icon in the same way as setIcons, including the rebuild-and-save step,
     * but falls back to the no_photo drawable when neither URI decodes.
     */
    private void setIcon(Type type){
		if(type.getImage()>=0){
			((ImageView)findViewById(R.id.icon)).setImageResource(Type.item_image[type.getImage()]);
		}else{
			Bitmap bm = Photo.get(this,Uri.parse(type.getImagePath()),1.5f,type.getRotate());
			if(bm==null){
				//写真が壊れている場合。
				//バックアップがなくても処理を行う。
				try{
					MyStrage strage = new MyStrage();
					String uri = strage.PathToUri(StampListActivity.this,type.getImagePath(),type.getBackupPhoto());
					
					bm = Photo.get(this,Uri.parse(uri),1.5f,type.getRotate());
					if(bm!=null){
						//保存
						type.setImagePath(uri);
						TypeDataSource type_datasource = new TypeDataSource(this);
						type_datasource.open();
				    	type_datasource.update(type);
				    	type_datasource.close();
					}
				}catch(Exception e){
				}				
			}
			if(bm!=null){
				((ImageView)findViewById(R.id.icon)).setImageBitmap(bm);
			}else{
				((ImageView)findViewById(R.id.icon)).setImageResource(R.drawable.no_photo);
			}
		}
    }
    
	
	/**
	 * Handles the prev and next buttons. Prev is clamped at 0: with _start 30 and DISP_COUNT 50 it
	 * becomes 0. Next has no upper clamp here; drawMeasure hides the next button once a page comes
	 * back shorter than DISP_COUNT.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.prev_button:
				_start -= DISP_COUNT;
				if(_start<0){
					_start = 0;
				}
				drawMeasure();
				break;
			case R.id.next_button:
				_start += DISP_COUNT;
				drawMeasure();
				break;
		}
	}	
	private void changeList(int type_id){
		//データベース
		TypeDataSource datasource = new TypeDataSource(this);
		datasource.open();
		Type type = datasource.get(type_id);
		datasource.close();
		
		((TextView)findViewById(R.id.title)).setText(type.getName()+ "の記録一覧");
		
		setIcon(type);
		
		_type_id = type_id;

		//------------------
		
		TypeDataSource type_datasource = new TypeDataSource(this);
		type_datasource.open();
		Type tmp_type = type_datasource.get(_type_id);
		type_datasource.close();
		// Types that record photos page 10 rows at a time, all others 100.
		if(tmp_type.getWritePhoto()==1){
			//写真ありの場合はDISP_COUNTの数を減らす。
			DISP_COUNT = 10;
		}else{
			DISP_COUNT = 100;
		}
		
		// Paging restarts at the first page whenever the type changes; drawMeasure reads both
		// DISP_COUNT and _start, so they must be set before it runs.
		_start = 0;
		drawMeasure();
		Measure.save(this,type_id);


		//集計
		MeasureDataSource measure_datasource = new MeasureDataSource(StampListActivity.this);
		measure_datasource.open();
		// Each summary block is shown only when the type records that field and hidden otherwise;
		// an empty sum or count string leaves the block's values untouched.
		if(tmp_type!=null && tmp_type.getWriteEndTime()>0){
			((LinearLayout)findViewById(R.id.timeresult)).setVisibility(View.VISIBLE);
			//合計、平均
			HashMap<String,String> map = measure_datasource.getTypeTimeResult(type_id);
			String sum_str = map.get("sum");
			String count_str = map.get("count");
			
			// Time sums are in minutes. With sum 250 and count 3, the average is 83, shown as
			// 1時間23分, and the total is shown as 4時間10分. A value of exactly 60 stays in the plain 分
			// form because the test is > 60.
			if(sum_str.length()>0&&count_str.length()>0){
				int sum = Integer.valueOf(sum_str);
				int count = Integer.valueOf(count_str);
				((TextView)findViewById(R.id.ave_time)).setText("");
				if(count>0){
					int ave = sum/count;
					if(ave>60){
						int h = ave/60;
						int m = ave-h*60;
						((TextView)findViewById(R.id.ave_time)).setText(String.format("%d時間%d分",h,m));
					}else{
						((TextView)findViewById(R.id.ave_time)).setText(ave + "分");
					}
				}
				
				if(sum>60){
					int h = sum/60;
					int m = sum-h*60;
					((TextView)findViewById(R.id.sum_time)).setText(String.format("%d時間%d分",h,m));
				}else{
					((TextView)findViewById(R.id.sum_time)).setText(sum_str + "分");
				}

				((TextView)findViewById(R.id.count_time)).setText(count_str + "件");
					
			}
		}else{
			((LinearLayout)findViewById(R.id.timeresult)).setVisibility(View.GONE);
		}
		if(tmp_type!=null && tmp_type.getWriteNumber()>0){
			((LinearLayout)findViewById(R.id.numberresult)).setVisibility(View.VISIBLE);
			//合計、平均
			HashMap<String,String> map = measure_datasource.getTypeNumberResult(type_id);
			String sum_str = map.get("sum");
			if(sum_str.length()>0){
				((TextView)findViewById(R.id.sumnum)).setText(sum_str + tmp_type.getUnitNumber());
			}
			String count_str = map.get("count");
			((TextView)findViewById(R.id.countnum)).setText(count_str + "件");
			
			if(sum_str.length()>0&&count_str.length()>0){
				int count = Integer.valueOf(count_str);
				((TextView)findViewById(R.id.avenum)).setText("");
				if(count>0){
					// Float division, one decimal: sum 7 over count 2 shows 3.5 followed by the
					// unit.
					float ave = Integer.valueOf(sum_str)/(float)count;
					((TextView)findViewById(R.id.avenum)).setText(String.format("%.1f",ave) + tmp_type.getUnitNumber());
				}
			}
			
		}else{
			((LinearLayout)findViewById(R.id.numberresult)).setVisibility(View.GONE);
		}
		if(tmp_type!=null && tmp_type.getWriteReal()>0){
			((LinearLayout)findViewById(R.id.realresult)).setVisibility(View.VISIBLE);
			//合計、平均
			HashMap<String,String> map = measure_datasource.getTypeRealResult(type_id);
			String sum_str = map.get("sum");
			if(sum_str.length()>0){
				((TextView)findViewById(R.id.sumreal)).setText(sum_str + tmp_type.getUnitReal());
			}
			String count_str = map.get("count");
			((TextView)findViewById(R.id.countreal)).setText(count_str + "件");
			
			if(sum_str.length()>0&&count_str.length()>0){
				int count = Integer.valueOf(count_str);
				((TextView)findViewById(R.id.avereal)).setText("");
				if(count>0){
					//合計の小数桁数より1桁多く表示する
					String[] str = sum_str.split("\\.");
					int d = 1;
					if(str.length>1)d = str[1].length() + 1;
					try{
						float ave = Float.valueOf(sum_str)/(float)count;
						((TextView)findViewById(R.id.avereal)).setText(String.format("%."+d+"f",ave) + tmp_type.getUnitReal());
					}catch(Exception e){
						float ave = Float.valueOf(sum_str)/(float)count;
						((TextView)findViewById(R.id.avereal)).setText(String.format("%."+d+"f",ave) + tmp_type.getUnitReal());
					}
				}
			}
			
		}else{
			((LinearLayout)findViewById(R.id.realresult)).setVisibility(View.GONE);
		}
		// The one MeasureDataSource opened before the three summary queries is closed here, after
		// all of them.
		measure_datasource.close();
	}
	/**
	 * The clicked view's tag is parsed as the type id to switch to.
	 */
	public void onClick_measure(View v) {
		changeList(Integer.parseInt(v.getTag().toString()));
	}	
	/**
	 * Removes every view tagged "PLAN" from the list's parent, one findViewWithTag lookup at a
	 * time until none is found. It then fetches DISP_COUNT measures starting at _start, sets the
	 * prev and next buttons, and appends one row per measure.
	 */
	private void drawMeasure(){
		LinearLayout view_list = (LinearLayout)findViewById(R.id.list_view).getParent();
		view_list.setClickable(true);
		//とりあえずリセット。
		View view = view_list.findViewWithTag("PLAN");
		while(view!=null){
			view_list.removeView(view);
			view = view_list.findViewWithTag("PLAN");
		}
		
    	DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The time column is 100 scaled pixels; for example, 250 px at scaledDensity 2.5.
		int width = (int)(100 * metrics.scaledDensity);
    	LayoutParams time_lp = new LinearLayout.LayoutParams(width,LayoutParams.WRAP_CONTENT);
    	time_lp.setMargins(0, 10,0,0);

    	LayoutParams plan_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	plan_lp.setMargins(0, 10,10,0);
    	
		//文章
    	MeasureDataSource datasource = new MeasureDataSource(this);
		datasource.open();
        List<Measure> measures = datasource.getTypeData(_type_id,_start,DISP_COUNT);
        datasource.close();

        //一覧の先頭と最後を判断		
        if(measures.size()<DISP_COUNT){
        	if(_start==0){
        		((Button)findViewById(R.id.prev_button)).setVisibility(View.GONE);
        		((Button)findViewById(R.id.next_button)).setVisibility(View.GONE);
        	}else if(_start>0){
        		((Button)findViewById(R.id.prev_button)).setVisibility(View.VISIBLE);
        		((Button)findViewById(R.id.next_button)).setVisibility(View.GONE);
        	}
        }else{
        	if(_start==0){
        		((Button)findViewById(R.id.prev_button)).setVisibility(View.GONE);
        		((Button)findViewById(R.id.next_button)).setVisibility(View.VISIBLE);
        	}else{
        		((Button)findViewById(R.id.prev_button)).setVisibility(View.VISIBLE);
        		((Button)findViewById(R.id.next_button)).setVisibility(View.VISIBLE);
        	}					        	
        }

		for (int i=0;i<measures.size();i++) {
			Measure mes = measures.get(i);
			// A separator goes between neighbouring rows whose getSdate differs; the first row
			// never gets one.
			if(i!=0&&measures.get(i-1).getSdate()!=mes.getSdate()){
				//日にちが異なる場合は日付の上に一本線をいれる。
				drawLine(view_list);
			}
			DrawUtil du = new DrawUtil();
			// DrawUtil appends the row to view_list using the shared layout params and metrics
			// built above.
			du.drawMeasure(this,mes,true,view_list,time_lp,plan_lp,metrics);
		}
	}
	private void drawLine(LinearLayout view_list){
		//罫線引く
		LinearLayout line = new LinearLayout(this);
		LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,2);
		line.setBackgroundColor(getResources().getColor(R.color.main_background));
		line.setTag("PLAN");
		view_list.addView(line, lp2);						
	}
	
    //activityから戻ってきた  
    @Override  
    public void onActivityResult( int requestCode, int resCode, Intent it ) {  
        // Action 1 redraws the current page and sets _action so Back reports the write; action 3
        // or 4 closes this activity as well.
        if( resCode == RESULT_OK ) {
        	int ret_action = it.getExtras().getInt("action",-1);
        	//書き込み
        	if(ret_action==1){
        		_action = 1;
        		
        		drawMeasure();
        	}else if(ret_action==3||
        			 ret_action==4){
        		//行っている作業をfinishする。
        		finish();
        	}
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	// Back returns RESULT_OK with _action so the caller can tell whether a record was written.
    	// Every other key returns false without calling the superclass handler.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		Intent intent = new Intent();
    		intent.putExtra("action", _action);
        	setResult(RESULT_OK, intent);
        	finish();
    		return true;
    	}
    	return false;
    }
}
