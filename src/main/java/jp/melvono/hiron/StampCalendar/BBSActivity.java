/*
 * Shows a paged message board with infinite scrolling. showList loads the first row_count posts
 * through BBS.list into posts, which the ListAdapter displays, and its scroll listener calls
 * additionalReading whenever the last row is visible. additionalReading waits a random 0–2999 ms
 * in the background, then on the UI thread appends the next page to the same list and moves start
 * forward. onClickPost opens a dialog for a new post, then reloads the list, and the ad banner is
 * released in onDestroy.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import jp.melvono.hiron.StampCalendar.gui.ListAdapter;
import jp.melvono.hiron.StampCalendar.gui.MyDialog;
import jp.melvono.hiron.StampCalendar.util.BBS;
import jp.melvono.hiron.StampCalendar.util.MyAdMob;
import jp.melvono.hiron.StampCalendar.util.MyPref;

public class BBSActivity extends Activity {
	ListAdapter adapter;
	ArrayList<Map<String,Object>> posts;
	int page = 1;
	/**
	 * Offset of the next page to fetch. 0 means there is nothing more to load.
	 */
	int start = 0;
	/**
	 * Page size: how many rows each BBS.list call asks for.
	 */
	int row_count = 10;
	private View mFooter = null;
	AsyncTask<Long,Void,Void> mTask;
	MyAdMob myAdMob = null;
	MyDialog my_dialog;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_list);
		setTitle(getString(R.string.app_name) + "ユーザー掲示板");
		showList();

	    myAdMob = new MyAdMob();
	    myAdMob.show_admob( this, (LinearLayout)findViewById(R.id.AdMob) );
	}
	@Override
    public void onDestroy() {
        if( myAdMob != null )
        	myAdMob.destroy();
        super.onDestroy();
    }
	
	public void showList(){
		start = 0;
		posts = new ArrayList<Map<String,Object>>();
		new BBS().list(BBSActivity.this, posts, start, row_count);
		if( posts == null ){
			finish();
			return;
		}
		// After the first page start becomes 10, so scrolling to the end asks for rows from offset
		// 10.
		start += row_count;

		// A new footer is inflated on every showList. Callers that reload must first remove the
		// old one with invisibleFooter, as the post button does.
		mFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);

		adapter = new ListAdapter(BBSActivity.this,
			posts,
			R.layout.bbs_list_row,
			new String[] {"title","date","user","message"},
			new int[] { R.id.title,R.id.date,R.id.user,R.id.message } );
		ListView listView = (ListView) findViewById(R.id.list);

		// The footer is added before setAdapter, which older ListView releases require.
		listView.addFooterView(getFooter());

		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer row. This can fire as soon as a short list is
				// laid out, and repeats while the end stays visible.
				if (totalItemCount == firstVisibleItem + visibleItemCount){
					// 自動読み込み
					additionalReading() ;
				}
			}
		});
	}
	
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == firstVisibleItem + visibleItemCount) {
        	additionalReading();
        }
    }
    
    private void additionalReading() {
        if( start == 0 ){
			invisibleFooter();
			return;
        }
        // While a load is pending, AsyncTask reports RUNNING until onPostExecute has finished, so
        // repeated scroll events start no second load.
        if( mTask != null &&
                mTask.getStatus() == AsyncTask.Status.RUNNING ){
            return;
        }
        
        // タスク作成
        mTask = new AsyncTask<Long, Void, Void>() {
            @Override
            protected Void doInBackground(Long... params) {
                try {
                    // Runs on the background thread. params[0] is the random delay in ms.
                    Thread.sleep(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result) {
	            try{
	    			// BBS.list runs here on the UI thread and appends into posts. A false result
	    			// means no more rows, so the footer goes and start is reset to 0, and later
	    			// scroll events only try to hide it.
	    			if( !new BBS().list(BBSActivity.this, posts, start, row_count) ){
						invisibleFooter();
			        	start = 0;
						return;
					}
			        start += row_count;
	                // New rows are appended into posts, the same list the adapter holds.
	                adapter.notifyDataSetChanged();
	            }catch( Exception e ){
					invisibleFooter();
	            }
            }
        //    doInBackground()に渡す値
        // Random生成 (0〜3000)
        }.execute(Math.abs(new Random(System.currentTimeMillis()).nextLong() % 3000));
    }
    
    private View getFooter() {
        // Inflates only if showList has not already set a footer while more pages remain;
        // otherwise the existing footer, or null, is returned.
        if(start > 0   &&  mFooter == null) {
            mFooter = getLayoutInflater().inflate(R.layout.listview_footer,null);
        }
        return mFooter;
    }

	public void invisibleFooter(){
		ListView listView = (ListView) findViewById(R.id.list);
        listView.removeFooterView(getFooter());
	}

	// 書込み
	public void onClickPost(View view){
        final EditText user_view;
			LayoutInflater inflater = LayoutInflater.from(this);
			final View layout = inflater.inflate(
					R.layout.bbs_dialog,
					(ViewGroup)findViewById(R.id.upload_dialog),
					false);
			// ユーザー名を得る
			String user = MyPref.loadUser(BBSActivity.this);
			user_view = (EditText) layout.findViewById(R.id.user);
			user_view.setText(user);

			AlertDialog.Builder builder = new AlertDialog.Builder(this ,R.style.DialogCustomTheme);
			builder.setView(layout);
			builder.setTitle("掲示板へ書き込み");
	        // ボタンをアレンジ
	        Button insert_button = (Button) layout.findViewById(R.id.insert);
	        insert_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText editView;

					String user = user_view.getText().toString();
					// Checks run in the order name, title, message. The first empty field shows a
					// toast and leaves the dialog open.
					if( user.length() == 0 ){
						Toast.makeText(BBSActivity.this, "お名前を入力してください", Toast.LENGTH_LONG).show();
						return; }

					String title;
					editView = (EditText) layout.findViewById(R.id.title);
					title = editView.getText().toString();
					
					if( title.length() == 0 ){
						Toast.makeText(BBSActivity.this, "タイトルを入力してください", Toast.LENGTH_LONG).show();
						return; }

					String message;
					editView = (EditText) layout.findViewById(R.id.message);
					message = editView.getText().toString();
					
					if( message.length() == 0 ){
						Toast.makeText(BBSActivity.this, "内容を入力してください", Toast.LENGTH_LONG).show();
						return; }
					
					new BBS().insert(BBSActivity.this, user, title, message);
					// Stores the entered name through MyPref with an empty password.
					MyPref.saveUserAndPass(BBSActivity.this, user, "");

					// 一覧を再読み込み
					invisibleFooter();
					// The old footer has just been removed, so showList starts again from offset 0
					// with a single new footer.
					showList();
					// my_dialog is assigned before show, so it is set by the time the button can
					// be clicked.
					my_dialog.dismiss();
				}
			});
			
		AlertDialog alert = builder.create();
		my_dialog = new MyDialog(alert);
		my_dialog.setOnShowListener(new MyDialog.OnShowListener(){
			@Override
			public void onShow(DialogInterface mdialog) {
	          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	          // Opens the soft keyboard on the name field as soon as the dialog appears.
	          imm.showSoftInput(user_view, 0);
			}
		});
		my_dialog.show();
	}
	
}
