/*
 * Shows a swipeable pager of single-day schedules, a bar of stamp-type icons followed by settings
 * and help buttons, an options menu and an ad banner. onCreate reads year, month and day from the
 * launching intent, hands them to the DailyFragmentAdapter and opens the pager on page 50. The
 * page listener keeps _currentPage up to date, so the stamp buttons and the weekly menu item can
 * ask the adapter for the date currently shown. _action collects a result code from child
 * activities and returns it to the caller on Back. onRestart refreshes the pages and rebuilds the
 * icon bar so that changes made in child activities appear.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.viewpagerindicator.DailyFragmentAdapter;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.ViewPager;

import java.util.Calendar;
import java.util.List;

import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;
import jp.melvono.hiron.StampCalendar.gui.AboutDialog;
import jp.melvono.hiron.StampCalendar.util.MyAction;
import jp.melvono.hiron.StampCalendar.util.MyAdMob;
import jp.melvono.hiron.StampCalendar.util.MyStrage;
import jp.melvono.hiron.StampCalendar.util.Photo;

public class DailyCalendarActivity extends FragmentActivity {
	/**
	 * Result code handed back when Back is pressed. It starts at 0 and changes only through a
	 * positive intent extra, a child result of 1 or 9, or setAction.
	 */
	private int _action = 0;
    int _year;
    DailyFragmentAdapter mAdapter;
    ViewPager     mPager;
    PageIndicator mIndicator;
    /**
     * Pager position the user is on, passed to mAdapter.getCurrentDate wherever the viewed date is
     * needed.
     */
    protected int _currentPage;
    MyAdMob       myAdMob = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.daily_calendar_pager);

        Calendar calendar = Calendar.getInstance();

        Intent i = getIntent();
        // Defaults to -1, so with the check below _action stays 0 unless the caller sends a
        // positive value.
        int ret_action = i.getIntExtra("action", -1);
        if(ret_action > 0)
        	_action = ret_action;

        _year =  i.getIntExtra("year",  calendar.get(Calendar.YEAR));
        // The month extra is 1-based, while Calendar.MONTH is 0-based, hence the +1 in the
        // default. For example, in March the default is 2 + 1 = 3.
        int month = i.getIntExtra("month", calendar.get(Calendar.MONTH)+1);
        int day =  i.getIntExtra("day",  calendar.get(Calendar.DAY_OF_MONTH));

        setTitle("1日のスケジュール");

        mAdapter = new DailyFragmentAdapter(getSupportFragmentManager());
        // The start date is set before the adapter is attached, so the first pages are built with
        // it.
        mAdapter.setDate(_year, month, day);
        mPager = (ViewPager)findViewById(R.id.daily_calendar_pager);
	    mPager.setAdapter(mAdapter);

	    // start in the middle so the user can page both ways
       	_currentPage = 50;
	    // Kept equal to _currentPage above, so date lookups made before any swipe use the same
	    // page.
	    mPager.setCurrentItem(50);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				_currentPage = position;
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				// The scroll callback also writes the position, so _currentPage follows the
				// position passed during dragging as well as on selection.
				_currentPage = position;
			}	
	    });

		setIcons();

	    myAdMob = new MyAdMob();
	    // The banner is placed in the AdMob layout and released again in onDestroy.
	    myAdMob.show_admob(this,(LinearLayout)findViewById(R.id.AdMob));		
    }
    
	@Override
	public void onDestroy()
	{
		if(myAdMob != null)
		    myAdMob.destroy();

		super.onDestroy();
	}

    /**
     * Rebuilds the icon bar with one button per active Type, then the settings button, then the
     * help button. Every button is a square one seventh of the screen width. For example, a 1080
     * px wide display gives 1080 / 7 = 154 px with integer division. This is called from both
     * onCreate and onRestart.
     */
    private void setIcons()
    {
		DisplayMetrics disp = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(disp);
		int width = disp.widthPixels/7;

    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,width);

    	LinearLayout icon_bar = (LinearLayout)findViewById(R.id.icon_bar);
    	// Clearing first matters because onRestart calls this again; without it the buttons would
    	// be appended a second time.
    	icon_bar.removeAllViews();

        TypeDataSource typeDataSource = new TypeDataSource(this);
		typeDataSource.open();

		List<Type> types = typeDataSource.getActiveData();
		// The source is closed right after reading; the returned list is used afterwards.
		typeDataSource.close();

		for(int i = 0; i < types.size(); i++){

	    	ImageButton imagebutton = new ImageButton(this); 

	    	Type type = types.get(i);

	    	imagebutton.setLayoutParams(lp);

	    	imagebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_gryph));

			// A non-negative image value is an index into the built-in Type.item_image icons. A
			// negative value means the icon is a user photo at getImagePath.
			if(type.getImage() >= 0){
		    	imagebutton.setImageResource(Type.item_image[type.getImage()]);
			}else{
				Bitmap bitmap = Photo.get(this, Uri.parse(type.getImagePath()), 1.5f, type.getRotate());
				if(bitmap == null){
					// the stored path may be stale; try to resolve it again from the backup
			    	try
			        {	       
						// Any exception in this recovery is swallowed, leaving bitmap null, so the
						// button falls back to the no_photo image.
						String newUri = new MyStrage().PathToUri(this, type.getImagePath(), type.getBackupPhoto());
						Bitmap bitmap2 = Photo.get(this, Uri.parse(newUri), 1.5f, type.getRotate());

						if(bitmap2 != null){
							// A recovered URI is written back to the database so that later loads
							// use it directly. A fresh TypeDataSource is opened because the
							// earlier one was already closed.
							type.setImagePath(newUri);

							typeDataSource = new TypeDataSource(this);
							typeDataSource.open();

							typeDataSource.update(type);

							typeDataSource.close();

							bitmap = bitmap2;
						}
					}catch (Exception e) {
					}
				}

				if(bitmap != null){
					imagebutton.setImageBitmap(bitmap);
				}else{
			    	imagebutton.setImageResource(R.drawable.no_photo);
				}
			}
			// The type ID is stored as a string tag, and both click handlers parse it back with
			// Integer.valueOf.
			imagebutton.setTag(String.valueOf(type.getId()));

			imagebutton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {					
					String id = arg0.getTag().toString();

					if(id.length() > 0){
						Intent i = new Intent(DailyCalendarActivity.this,StampActivity.class);

						Calendar cal = mAdapter.getCurrentDate(_currentPage);

						int year  = cal.get(Calendar.YEAR);
				    	// StampActivity receives the 0-based Calendar month here, for example 2
				    	// for March, while the weekly menu item below adds 1.
				    	int month = cal.get(Calendar.MONTH);
				    	int day   = cal.get(Calendar.DAY_OF_MONTH);

						i.putExtra("year", year);
						i.putExtra("month", month);
						i.putExtra("day", day);

						i.putExtra("type_id", Integer.valueOf(id));
						// Results from every child activity started here arrive in
						// onActivityResult.
						startActivityForResult(i,MyAction.ACTIVITY_CREATE);
					}
				}
			});
			// A long press opens the list for that stamp type. Returning true consumes the press,
			// so the normal click does not also fire.
			imagebutton.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View arg0) {					
					String id = arg0.getTag().toString();

					if(id.length() > 0){
						Intent i = new Intent(DailyCalendarActivity.this,StampListActivity.class);
						i.putExtra("type_id", Integer.valueOf(id));
						startActivityForResult(i,MyAction.ACTIVITY_CREATE);
					}
					return true;
				}
			});
		    icon_bar.addView(imagebutton);
		}

    	ImageButton settingbutton = new ImageButton(this);

    	settingbutton.setLayoutParams(lp);

    	settingbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_gryph));
    	settingbutton.setImageResource(R.drawable.setting);
    	settingbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// After IconEditActivity returns, onRestart rebuilds the bar so edited types
					// appear.
					Intent i = new Intent(DailyCalendarActivity.this,IconEditActivity.class);
					startActivityForResult(i,MyAction.ACTIVITY_CREATE);
				}
		    });
    	icon_bar.addView(settingbutton);

    	ImageButton helpbutton = new ImageButton(this);

    	helpbutton.setLayoutParams(lp);

    	helpbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_gryph));
    	helpbutton.setImageResource(R.drawable.help);
    	helpbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LayoutInflater factory = LayoutInflater.from(view.getContext());
					final View textEntryView = factory.inflate(R.layout.icon_help_dialog, (ViewGroup) view.findViewById(R.id.icon_help_dialog), false);
					AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(),R.style.DialogCustomTheme);
					builder.setView(textEntryView);
					builder.setTitle("スタンプについて");
					// The OK listener is empty, so the button only dismisses the dialog.
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
					    }
					});
					builder.create().show();
				}
		    });
    	icon_bar.addView(helpbutton);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu)
    {
    	MenuItem weekly_item = menu.findItem(R.id.menu_weekly);

    	// The weekly view item is forced visible in this activity.
    	weekly_item.setVisible(true);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
        case R.id.backup:
        	intent = new Intent(this, BackupActivity.class);
            startActivityForResult(intent,MyAction.ACTIVITY_CREATE);
            return true;
        case R.id.menu_search:
        	intent = new Intent(this, SearchActivity.class);
            startActivityForResult(intent,MyAction.ACTIVITY_CREATE);
            return true;
        case R.id.menu_tag:
        	intent = new Intent(this, TagEditActivity.class);
            startActivityForResult(intent,MyAction.ACTIVITY_CREATE);
            return true;
        case R.id.week_setting:
        	intent = new Intent(this, WeekSettingActivity.class);
            startActivityForResult(intent,MyAction.ACTIVITY_CREATE);
            return true;
        case R.id.menu_weekly:

			intent = new Intent(this,WeekCalendarActivity.class );

			Calendar cal = mAdapter.getCurrentDate(_currentPage);

			int year  = cal.get(Calendar.YEAR);
	    	// Converted to 1-based for WeekCalendarActivity, matching the 1-based month extra this
	    	// activity reads in onCreate.
	    	int month = cal.get(Calendar.MONTH)+1;
	    	int day   = cal.get(Calendar.DAY_OF_MONTH);

			intent.putExtra("year", year);
			intent.putExtra("month", month);
			intent.putExtra("day", day);

			startActivityForResult(intent,MyAction.ACTIVITY_CREATE);				
            return true;

        case R.id.about:
        	AboutDialog about = new AboutDialog();
        	about.show_about(this);
        	return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart()
    {
    	// Makes the pager reload its pages so data changed in child activities is shown.
    	mAdapter.notifyDataSetChanged();
    	setIcons();
        super.onRestart();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	    // Only a RESULT_OK with action 1 or 9 is recorded, and that also updates all home-screen
	    // widgets. Any other action code leaves _action unchanged.
	    if(resultCode == RESULT_OK){
    		Bundle extras = intent.getExtras();
	    	int ret_action = extras.getInt("action", -1);
	    	if((ret_action == 1) || (ret_action == 9)){
		    	_action = ret_action;
		    	(new Widget()).updateAllWidgets(this);
			}
	    }
	}
	
	/**
	 * Sets the code that will be returned to the caller when Back is pressed.
	 */
	public void setAction(int act)
	{
		_action = act;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes this activity as RESULT_OK, carrying _action in the "action" extra.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();	
	    	i.putExtra("action", _action);
			setResult(RESULT_OK,i);
			finish();
		}
		return false;
	}

}
