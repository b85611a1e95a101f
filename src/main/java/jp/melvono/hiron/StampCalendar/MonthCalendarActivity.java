/*
 * Shows a swipeable month calendar of 36 pages: pages 0–11 are the year before the adapter's year,
 * 12–23 that year, and 24–35 the year after. onCreate picks the year and page from the launch
 * intent or from today, labels the year tabs, builds the pager and then the stamp icon bar.
 * _currentPage follows the pager so the year tabs, the weekly menu and year jumps can turn a page
 * index back into a month and year. Jumping a year, picking the indicator, or gaining storage or
 * image access all relaunch this activity rather than rebuilding the pager in place.
 */
package jp.melvono.hiron.StampCalendar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.viewpagerindicator.MonthlyFragmentAdapter;
import com.viewpagerindicator.MonthlyTitleFragmentAdapter;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.ViewPager;

import java.util.Calendar;
import java.util.List;

import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;
import jp.melvono.hiron.StampCalendar.gui.AboutDialog;
import jp.melvono.hiron.StampCalendar.util.MyAction;
import jp.melvono.hiron.StampCalendar.util.MyAdMob;
import jp.melvono.hiron.StampCalendar.util.MyPref;
import jp.melvono.hiron.StampCalendar.util.MyStrage;
import jp.melvono.hiron.StampCalendar.util.Photo;
import jp.melvono.hiron.StampCalendar.util.VersionUp;

public class MonthCalendarActivity extends FragmentActivity {

    MonthlyFragmentAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;

	/**
	 * Pager index from 0 to 35; page 12 is January of the adapter's year.
	 */
	private int _currentPage;
	/**
	 * Day of month passed to the weekly view; it is 15 unless the intent gives one or today is
	 * used.
	 */
	private int _weekly_start_day = 15;

	/**
	 * Year of the middle block of pages (12–23); moveYear counts from it and createPager hands it
	 * to the adapter.
	 */
	private int year = 0;
	MyAdMob myAdMob = null;

	// Storage アクセスのリクエストコード
	private static final int PERMISSIONS_REQUEST_STORAGE = 80;
	/**
	 * The three request codes only need to differ so that onRequestPermissionsResult can tell the
	 * answers apart.
	 */
	private static final int PERMISSIONS_REQUEST_IMAGE = 83;
	private static final int PERMISSIONS_POST_NOTIFICATIONS = 815;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.month_calendar_pager);
		// Runs the version check before the intent is read or any view is filled.
		new VersionUp().checkVersionUp(this);
			
		Intent intent = getIntent();
		year = intent.getIntExtra("year", 0);
		int month = intent.getIntExtra("month", 0);
		// The "month" extra is 1-based, so month 1 lands on page 12 (January of the middle year),
		// and a missing extra (0) lands on page 11 (December of the year before).
		_currentPage = month + 11;
		_weekly_start_day = intent.getIntExtra("day", 15);
		if (year == 0) {
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			// Calendar.MONTH is 0-based, so +12 is used here, not +11; March gives 2 + 12 = 14.
			_currentPage = month + 12;
			_weekly_start_day = cal.get((Calendar.DATE));
			setYearTab(year);
		} else {
			// A page below 12 shows the year before, so the tabs are centred on year-1; a page
			// above 23 shows the year after, so they are centred on year+1.
			if (_currentPage < 12) {
				setYearTab(year -1);
			} else if (_currentPage > 23) {
				setYearTab(year +1);
			} else {
				setYearTab(year);
			}
		}
		setHeader();
		// The pager must exist before setIcons, because the stamp toggle button calls
		// mAdapter.notifyDataSetChanged when clicked.
		drawCalendar();
		setIcons();

		myAdMob = new MyAdMob();
		myAdMob.init(this);
		myAdMob.show_admob(this, (LinearLayout) findViewById(R.id.AdMob));

		// Permissions are checked on every create. Their boolean results are not used here; any
		// answer arrives later in onRequestPermissionsResult.
		notificationPermission();
		checkStoragePermission();
		checkImagePermission();
	}

	/**
	 * Before API 33 no runtime grant is needed, so it returns true. Otherwise it returns false and
	 * asks for the permission if it is not yet granted. onRequestPermissionsResult has no case for
	 * this request code, so the answer causes no further action.
	 */
	public boolean notificationPermission() {
		int SDK_INT = Build.VERSION.SDK_INT;
		if (SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return true;
		} else {
			if (ContextCompat.checkSelfPermission(
					this,
					Manifest.permission.POST_NOTIFICATIONS
			) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
					ActivityCompat.requestPermissions(
							this,
							new String[]{Manifest.permission.POST_NOTIFICATIONS},
							PERMISSIONS_POST_NOTIFICATIONS
					);
				} else {
					ActivityCompat.requestPermissions(
							this,
							new String[]{Manifest.permission.POST_NOTIFICATIONS},
							PERMISSIONS_POST_NOTIFICATIONS
					);
				}
				return false;
			}
			return true;
		}
	}

    @Override
    public void onDestroy() {
        if (myAdMob != null) myAdMob.destroy();
        super.onDestroy();
    }

    /**
     * Fills the icon bar with one square button per active stamp type, followed by a stamp on/off
     * toggle, a settings button and a help button. Each side is a seventh of the screen width, so
     * seven buttons span the screen.
     */
    private void setIcons() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int side = metrics.widthPixels;
		int w = side / 7;
		int h = w;
		LayoutParams layoutParams = new LayoutParams(w,h);
		
		LinearLayout tab = (LinearLayout) findViewById(R.id.icon_bar);
		// The bar is cleared first because onRestart calls this method again; without this, every
		// return to the screen would add a second set of buttons.
		tab.removeAllViews();
		
	    TypeDataSource datasource = new TypeDataSource(this);
	    datasource.open();
	    List<Type> types = datasource.getActiveData();
	    datasource.close();

	    for (int i=0; i<types.size(); i++) {
			ImageButton button = new ImageButton(this);
			Type type = types.get(i);
			button.setLayoutParams(layoutParams);
			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_gryph));
			// A non-negative image value is an index into the built-in Type.item_image table; a
			// negative value means the type uses a photo URI.
			if (type.getImage() >= 0) {
				button.setImageResource(Type.item_image[type.getImage()]);
			} else {
                // If the stored URI no longer loads, a URI is rebuilt from the path and the backup
                // photo. When that URI loads, it is saved to the type's database row so later
                // loads use it directly. Any exception during this recovery is swallowed, and the
                // button falls back to the no_photo image.
                Bitmap photo = Photo.get(this, Uri.parse(type.getImagePath()), 1.5f, type.getRotate());
                if (photo == null) {
                    try {
                        String uri_str = new MyStrage().PathToUri(this, type.getImagePath(), type.getBackupPhoto());
                        photo = Photo.get(this, Uri.parse(uri_str), 1.5f, type.getRotate());
                        if (photo != null) {
                            type.setImagePath(uri_str);
                            TypeDataSource data = new TypeDataSource(this);
                            data.open();
                            data.update(type);
                            data.close();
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
			// The type id is stored on the button as a string; both listeners below read it back
			// and pass it on as the integer extra "type_id".
			button.setTag(String.valueOf(type.getId()));
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
			    	String id = view.getTag().toString();
			    	if ( id.length() > 0 ) {
		    			Intent intent = new Intent(MonthCalendarActivity.this, StampActivity.class);
		    			intent.putExtra("type_id", Integer.valueOf(id));
		    			startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
		    		}
				}
			});
			// Returning true consumes the long press, so a normal click does not follow.
			button.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
			    	String id = view.getTag().toString();
			    	if ( id.length() > 0 ) {
			    		Intent intent = new Intent(MonthCalendarActivity.this, StampListActivity.class);
			    		intent.putExtra("type_id", Integer.valueOf(id));
			    		startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
		    		}
			    	return true;
				}
			});
			tab.addView(button);
		}
		
		ImageButton button = new ImageButton(this);
		button.setLayoutParams(layoutParams);
		button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_gryph));
		// The toggle's image shows the current show-stamp preference. A click flips the preference
		// and refreshes the pager so the pages redraw with or without stamps.
		if (MyPref.getShowStamp(this)) {
			button.setImageResource(R.drawable.button_on);
		} else {
			button.setImageResource(R.drawable.button_off);
		}
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (MyPref.getShowStamp(MonthCalendarActivity.this) == true) {
			    	MyPref.setShowStamp(MonthCalendarActivity.this, false);
			    	((ImageButton) v).setImageResource(R.drawable.button_off);
				} else {
			    	MyPref.setShowStamp(MonthCalendarActivity.this, true);
			    	((ImageButton) v).setImageResource(R.drawable.button_on);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		tab.addView(button);
		
		ImageButton button2 = new ImageButton(this);
		button2.setLayoutParams(layoutParams);
		button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_gryph));
		button2.setImageResource(R.drawable.setting);
		button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MonthCalendarActivity.this, IconEditActivity.class);
				startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
			}
		});
		tab.addView(button2);

		button2 = new ImageButton(this);
		button2.setLayoutParams(layoutParams);
		button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_gryph));
		button2.setImageResource(R.drawable.help);
		button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
	            AlertDialog.Builder alertDialog = null;
	            View view = null;

	            LayoutInflater inflater = LayoutInflater.from(v.getContext());
	            view = inflater.inflate(
	            		R.layout.icon_help_dialog,
	                    (ViewGroup) v.findViewById(R.id.icon_help_dialog),
	                    false
	            );

				alertDialog = new AlertDialog.Builder(v.getContext(), R.style.DialogCustomTheme);
	            alertDialog.setView(view);
	            alertDialog.setTitle("スタンプについて");
	            alertDialog.setPositiveButton(
	            		"OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
	            alertDialog.create().show();
			}
		});
		tab.addView(button2);
    }

	/**
	 * The pager opens on _currentPage, so that field must be set before this is called.
	 */
	void drawCalendar() {
		createPager(year, _currentPage);
	}
	
	public void setHeader() {
		setTitle(getString(R.string.app_name));
	}
	
	//ページャの生成
	private void createPager(int year, int page) {
	    // A new adapter is built on each call, and the year is set before the adapter is attached,
	    // so the pages create their fragments for that year.
	    mAdapter = new MonthlyTitleFragmentAdapter(getSupportFragmentManager());
        mAdapter.setYear(year);

	    mPager = (ViewPager)findViewById(R.id.month_calendar_pager);
		mPager.setAdapter(mAdapter);

	    mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// The starting page is set through the indicator, which moves the pager it was given just
		// above.
		mIndicator.setCurrentItem(page);

		mIndicator.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The year tabs change only when a scroll crosses a year boundary between
				// neighbouring pages. For example, 11→12 moves into the middle year (tabs on
				// adapter year), 23→24 moves into the year after (adapter year + 1). Other moves
				// only update _currentPage.
				if (_currentPage != position) {
					if ((_currentPage == 11) && (position == 12)) {
						setYearTab(mAdapter.getYear());
					} else if ((_currentPage == 12) && (position == 11)) {
						setYearTab(mAdapter.getYear() - 1);
					} else if ((_currentPage == 23) && (position == 24)) {
						setYearTab(mAdapter.getYear() + 1);
					} else  if ((_currentPage == 24) && (position == 23)) {
						setYearTab(mAdapter.getYear());
					}
					_currentPage = position;
				}
			}
			@Override
			public void onPageSelected(int position) {
				// The selection can come before the scroll reports the new page, so the year
				// boundary is checked here too.
				onPageScrolled(position, 0, 0);
			}
		});
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The indicator restarts this activity with no extras, so onCreate finds year 0 and opens on
	 * today. The year tabs jump one year either way.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.indicator:
			Intent intent = new Intent(this, MonthCalendarActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
			finish();
			break;
		case R.id.next_year:
			moveYear(1);
			break;
		case R.id.last_year:
			moveYear(-1);
			break;
		}
	}

	/**
	 * Moves the pager's three year blocks to centre on today_year. If the middle year is already
	 * today_year, only the tabs are updated. Otherwise each fragment the adapter already holds
	 * gets the new year, and its view is redrawn. Pages 0–11 map to months 1–12 of today_year-1,
	 * pages 12–23 to today_year (i-11), and pages 24–35 to today_year+1 (i-23). Fragments not yet
	 * created are skipped, and views not yet inflated are not redrawn.
	 */
	public void backToday(PagerAdapter adapter, int today_year, int today_month) {
		int current_year = mAdapter.getYear();
		setYearTab(today_year);
		if (current_year == today_year) {
			return;
		}
		MonthlyFragmentAdapter monthly_adapter = (MonthlyFragmentAdapter) adapter;
		monthly_adapter.setYear(today_year);
		setYearTab(today_year);
		for (int i=0; i<12; i++) {
			MonthlyFragment f = (MonthlyFragment) monthly_adapter.getFragment(i);
			if (f == null) continue;
			f.setYear(today_year -1);
			View v = f.getPagerView();
			if (v != null) Monthly.redrawPage(v, this, today_year -1, i + 1);
		}
		for (int i=12; i<24; i++) {
			MonthlyFragment f = (MonthlyFragment) monthly_adapter.getFragment(i);
			if (f == null) continue;
			f.setYear(today_year);
			View v = f.getPagerView();
			if (v != null) Monthly.redrawPage(v, this, today_year, i - 11);
		}
		for (int i=24; i<36; i++) {
			MonthlyFragment f = (MonthlyFragment) monthly_adapter.getFragment(i);
			if (f == null) continue;
			f.setYear(today_year +1);
			View v = f.getPagerView();
			if (v != null) Monthly.redrawPage(v, this, today_year +1, i - 23);
		}
	}

	/**
	 * The tabs show the years on either side of the given year; for 2024 they read 2025 and 2023.
	 */
	private void setYearTab(int year) {
		TextView text_view = (TextView) findViewById(R.id.next_year);
		text_view.setText((year + 1) + "年");
		text_view = (TextView) findViewById(R.id.last_year);
		text_view.setText((year - 1) + "年");
	}

	/**
	 * Works out the year and month of the current page, shifts the year by i, and relaunches on
	 * that month. For example, with year 2023 on page 26 (March 2024), i=1 gives new_year 2023+1+1
	 * = 2025 and new_month 1+26%12 = 3. The relaunch puts 2025 in the middle block on page 14.
	 */
	private void moveYear(int i) {
		int new_year = year + i;
		if (_currentPage < 12) {
			new_year--;
		} else if (_currentPage > 23) {
			new_year++;
		}
		int new_month = 1 + _currentPage % 12;
		Intent intent = new Intent(MonthCalendarActivity.this, MonthCalendarActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("year", new_year);
		intent.putExtra("month", new_month);

		startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
		finish();
	}

     @Override
    protected void onRestart() {
        // Coming back from another screen redraws the pages and rebuilds the icon bar, so edits
        // made there (stamps, icons) are shown.
        mAdapter.notifyDataSetChanged();
		setIcons();
        super.onRestart();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A result with no "action" extra counts as 9, so by default the home-screen widgets
			// are updated; only action 1 or 9 triggers the update.
			int action = data.getExtras().getInt("action", 9);
			if (action == 1 || action == 9) new Widget().updateAllWidgets(this);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The weekly item is made visible each time the menu is prepared.
		menu.findItem(R.id.menu_weekly).setVisible(true);
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.menu_search:
			intent = new Intent(this, SearchActivity.class);
			startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
			return true;
		case R.id.menu_weekly:
			// Turns the page index into a 0-based month and a year before adding 1 to the month
			// for the extra. For example, page 26 with adapter year 2023 gives month 2 and year
			// 2024, so the weekly view gets year 2024 and month 3. This local year hides the field
			// of the same name.
			int month = _currentPage;
			int year = mAdapter.getYear();
			if (month < 12) {
				year--;
			} else if (month > 23) {
				month = month - 24;
				year++;
			} else {
				month = month - 12;
			}
			intent = new Intent(this, WeekCalendarActivity.class);
			intent.putExtra("year", year);
			intent.putExtra("month", month + 1);
			intent.putExtra("day", _weekly_start_day);
			startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
			return true;
		case R.id.menu_tag:
			intent = new Intent(this, TagEditActivity.class);
			startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
			return true;
		case R.id.week_setting:
			intent = new Intent(this, WeekSettingActivity.class);
			startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
			return true;
		case R.id.backup:
			intent = new Intent(this, BackupActivity.class);
			startActivityForResult(intent, MyAction.ACTIVITY_CREATE);
			return true;
		case R.id.about:
			new AboutDialog().show_about(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
	    // A long press on Back closes this screen.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
	    }
		return super.onKeyLongPress(keyCode, event);
	}

	// パーミッションが未許可ならダイアログを表示
	public boolean checkImagePermission() {
		int SDK_INT = Build.VERSION.SDK_INT;
		if (SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return true;
		}
		else if (ContextCompat.checkSelfPermission(
				this,
				android.Manifest.permission.READ_MEDIA_IMAGES
		) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale
					(this, android.Manifest.permission.READ_MEDIA_IMAGES)) {
				ActivityCompat.requestPermissions(
						this,
						new String[]{android.Manifest.permission.READ_MEDIA_IMAGES},
						PERMISSIONS_REQUEST_IMAGE
				);
			} else {
				ActivityCompat.requestPermissions(
						this,
						new String[]{Manifest.permission.READ_MEDIA_IMAGES},
						PERMISSIONS_REQUEST_IMAGE
				);
			}
			return false;
		} else {
			return true;
		}
	}

	// パーミッションが未許可ならダイアログを表示
	public boolean checkStoragePermission() {
		int SDK_INT = Build.VERSION.SDK_INT;
		if (SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		else if (SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale
						(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
					ActivityCompat.requestPermissions(
							this,
							new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
							PERMISSIONS_REQUEST_STORAGE
					);
				} else {
					ActivityCompat.requestPermissions(
							this,
							new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
							PERMISSIONS_REQUEST_STORAGE
					);
				}
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * A storage or image grant makes the activity finish and start again with a plain ACTION_MAIN
	 * intent. With no year extra, the new instance opens on today and can load photos with the new
	 * access. A denial, or any other request code, does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults
	) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST_STORAGE:
			case PERMISSIONS_REQUEST_IMAGE:
				// Only the first entry is checked, since each request asks for a single
				// permission.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					finish();
					Intent intent = new Intent(this, MonthCalendarActivity.class);
					intent.setAction(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
		}
	}
}
