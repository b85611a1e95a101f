/*
 * Supplies the rows of an app widget's list view: one row per Measure record of the type named by
 * the "type_id" extra. onGetViewFactory makes a factory per request with that id. onDataSetChanged
 * loads the records into three parallel arrays of date, time and log text, and getCount and
 * getViewAt read those arrays.
 */
package jp.melvono.hiron.StampCalendar;

import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.MeasureDataSource;
import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;
import jp.melvono.hiron.StampCalendar.util.DateMeasureDBFormat;

public class ListViewAppWidgetRemoteViewsService extends RemoteViewsService{
  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
      ListViewAppWidgetRemoteViewsFactory factory = new ListViewAppWidgetRemoteViewsFactory();
      // A missing extra gives -1, which is passed to the data sources as the type id.
      factory.setData(intent.getIntExtra("type_id",-1));
      return factory;
  }

  class ListViewAppWidgetRemoteViewsFactory implements RemoteViewsFactory {
    /**
     * Parallel arrays indexed by row position; all stay null until the first onDataSetChanged.
     */
    private String[] date;
    private String[] time;
    private String[] memo;
    private int type_id = -1;

    public void setData(int _type_id){
       type_id = _type_id;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
      // Reloads on every data-set change. The type row is read once and supplies the display flags
      // and units for all rows.
      MeasureDataSource mDataSource = new MeasureDataSource(getApplicationContext());
      mDataSource.open();
      List<Measure> measure_data = mDataSource.getTypeData(type_id);
      mDataSource.close();
      TypeDataSource tDataSource = new TypeDataSource(getApplicationContext());
      tDataSource.open();
      Type type_data = tDataSource.get(type_id);
      tDataSource.close();
      String[] date_ = new String[measure_data.size()];
      String[] time_ = new String[measure_data.size()];
      String[] memo_ = new String[measure_data.size()];
      for(int i = 0; i < measure_data.size();i++){
        Measure data = measure_data.get(i);
        date_[i] = DateMeasureDBFormat.getStartDateWithoutYear(data);
        time_[i] = data.getStime();
        String log = "";
        // The log joins the enabled values and the memo; for example, number1 3 with unit "km",
        // real not shown and memo "run" gives "3km run".
        if(type_data.getWriteNumber() > 0){
          log += String.valueOf(data.getNumber1()) + type_data.getUnitNumber() + " ";
        }
        if(type_data.getWriteReal() > 0){
          log += String.valueOf(data.getReal()) + type_data.getUnitReal() + " ";
        }
        log += data.getMemo();
        memo_[i] = log;
      }
      // Assigned only after all three arrays are built, so getCount and getViewAt never see arrays
      // of different lengths.
      date = date_;
      time = time_;
      memo = memo_;
    }

    @Override
    public void onDestroy() {
       //このサンプルでは何もしない
    }

    @Override
    public int getCount() {
       // Zero rows before the first load, when memo is still null.
       int size = 0;
       if(memo != null){
          size = memo.length;
       }
       return size;
    }

    @Override
    public RemoteViews getViewAt(int position) {
      RemoteViews item = new RemoteViews(getApplicationContext().getPackageName(),R.layout.widget2_listview_item);

       //日付・時計のテキストを変更
       item.setTextViewText(R.id.date, date[position]);
       item.setTextViewText(R.id.time, time[position]);
       item.setTextViewText(R.id.log, memo[position]);

       // アイテム選択時（クリック時）のインテントを作成
       Intent intent = new Intent();
       // アイテムのビューにインテントを設定
       item.setOnClickFillInIntent(R.id.date, intent);
       item.setOnClickFillInIntent(R.id.time, intent);
       item.setOnClickFillInIntent(R.id.log, intent);

       return item;
    }

    @Override
    public int getViewTypeCount() {
      // リストに表示するテンプレートの種類は1種類のみ
      return 1;
    }

    @Override
    public long getItemId(int position) {
      // The position is the id. Positions shift when the data reloads, so hasStableIds returns
      // false.
      return position;
    }

    @Override
    public boolean hasStableIds() {
      return false;
    }

    @Override
    public RemoteViews getLoadingView() {
      // ここにデータがロード中を表す画面のレイアウトを返す
      // nullを返す事でデフォルトのレイアウトを表示するが...
      return null;
    }
  }
}
