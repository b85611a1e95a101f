/*
 * Backs a list of tags, each row a HashMap whose "id", "name", "color" and "backcolor" strings are
 * bound to the tag_row views. getView also colours two preview labels through ColorResource and
 * gives them click listeners that open a dialog of 20 colour swatches. Clicking a preview stores
 * that row's views in shared fields. Picking a swatch then recolours both previews, writes the
 * number into the matching map (found by id) and into the row's hidden text view, and dismisses
 * the dialog. A row whose name is empty is drawn as the entry for a new tag.
 */
package jp.melvono.hiron.StampCalendar;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.melvono.hiron.StampCalendar.gui.MyDialog;

public class TagAdapter extends SimpleAdapter {
	/**
	 * The same list given to the superclass, so values put into these maps change what later
	 * bindings show.
	 */
	List<HashMap<String,String>> listData = new ArrayList<HashMap<String,String>>();
	/**
	 * The dialog opened most recently; the swatch handlers dismiss it after a pick.
	 */
	MyDialog dialog_win;
	private Context context;
    /**
     * Preview labels of the row whose preview was clicked last, recoloured by setColor and
     * setBackColor.
     */
    private View color_preview;
    private View backcolor_preview;
	private TextView tag_id_textview;//クリックされたid
	/**
	 * Hidden colour-number view of the current row; getView and the click listeners both overwrite
	 * it.
	 */
	TextView tag_color_textview;
	TextView tag_backcolor_textview;
	
	//コンストラクタ
	public TagAdapter(Context context, List<HashMap<String,String>> values) {
		
		// viewの前に表示したい各行のレイアウトを記述
		super(context, values,R.layout.tag_row,
		 // レイアウト内の各Viewにselectした情報をマッピングする
			new String[]{"id","name","color","backcolor"},  new int[]{R.id.tag_id,R.id.tag_name,R.id.tag_color,R.id.tag_backcolor});
		 // Keeping the same list lets getView and the colour handlers change the maps that
		 // SimpleAdapter binds from.
		 this.context = context;
		 this.listData = values;		
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String,String> value = listData.get(position);
        View row = super.getView(position, convertView, parent);
        // The row's toString is stored under "view", a key that is not among those bound in the
        // constructor.
        value.put("view", String.valueOf(row));
        
        // These assignments point the shared fields at whichever row was drawn last; the click
        // listeners reassign them before any dialog opens.
        tag_color_textview = ((TextView)row.findViewById(R.id.tag_color));
        tag_color_textview.setText(value.get("color"));

        tag_backcolor_textview = ((TextView)row.findViewById(R.id.tag_backcolor));
        tag_backcolor_textview.setText(value.get("backcolor"));
        
        //表示だけ変更がある点
        if(value.get("name").length()==0){
        	LinearLayout ll = (LinearLayout)row.findViewById(R.id.tag_row);
        	ll.setBackgroundResource(R.color.white);
    		Button btn = (Button)row.findViewById(R.id.tag_save_button);
    		btn.setText("登録");
        	//テキストとボタン
    		btn = (Button)row.findViewById(R.id.tag_delete_button);
    		btn.setVisibility(View.GONE);
        }
        
        //ColorResourceを使うこと。
        
        TextView tv1 = (TextView)row.findViewById(R.id.tag_color_view);
        TextView tv2 = (TextView)row.findViewById(R.id.tag_backcolor_view);
        // Both previews take their text colour from "color" and their background from "backcolor";
        // Integer.valueOf needs both entries to be numeric strings, for example "3" goes to
        // ColorResource.getColor(3).
        tv1.setTextColor(context.getResources().getColor(ColorResource.getColor(Integer.valueOf(value.get("color"))))); 
        tv2.setTextColor(context.getResources().getColor(ColorResource.getColor(Integer.valueOf(value.get("color")))));

        tv1.setBackgroundResource(ColorResource.getDrawable(Integer.valueOf(value.get("backcolor"))));
        tv2.setBackgroundResource(ColorResource.getDrawable(Integer.valueOf(value.get("backcolor"))));

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// getParent().getParent() climbs two levels from the clicked label, and the
            	// lookups expect that ancestor to contain this row's id, colour and preview views.
            	color_preview = (TextView)((View)v.getParent().getParent()).findViewById(R.id.tag_color_view);
            	backcolor_preview = (TextView)((View)v.getParent().getParent()).findViewById(R.id.tag_backcolor_view);
            	tag_id_textview = (TextView)((View)v.getParent().getParent()).findViewById(R.id.tag_id);
            	tag_color_textview = (TextView)((View)v.getParent().getParent()).findViewById(R.id.tag_color);
            	tag_backcolor_textview = (TextView)((View)v.getParent().getParent()).findViewById(R.id.tag_backcolor);
            	LayoutInflater inflater = LayoutInflater.from(v.getContext());
            	ViewGroup layout = (ViewGroup)v.findViewById(R.id.color_select_dialog);
        		View view = inflater.inflate(R.layout.color_select_dialog,layout,false);

        		//新しいスタイルを適用
        		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(),R.style.DialogCustomTheme);
        		
        		builder.setView(view);
        		builder.setTitle("色を選択してください");
    		
        		//カスタムレイアウトをセットしてからボタンのリスナーを設定し直す。
        		setListener(view,R.id.color0,0);
        		setListener(view,R.id.color1,1);
        		setListener(view,R.id.color2,2);
        		setListener(view,R.id.color3,3);
        		setListener(view,R.id.color4,4);
        		setListener(view,R.id.color5,5);
        		setListener(view,R.id.color6,6);
        		setListener(view,R.id.color7,7);
        		setListener(view,R.id.color8,8);
        		setListener(view,R.id.color9,9);
        		setListener(view,R.id.color10,10);
        		setListener(view,R.id.color11,11);
        		setListener(view,R.id.color12,12);
        		setListener(view,R.id.color13,13);
        		setListener(view,R.id.color14,14);
        		setListener(view,R.id.color15,15);
        		setListener(view,R.id.color16,16);
        		setListener(view,R.id.color17,17);
        		setListener(view,R.id.color18,18);
        		setListener(view,R.id.color19,19);
        		
        		// MyDialog wraps the built dialog and is kept in dialog_win so the swatch handler
        		// can dismiss it.
        		AlertDialog dialog = builder.create();
        		dialog_win = new MyDialog(dialog);
    			dialog_win.show();        		
            }
        });

        // Works like the text-colour listener, but its swatches go through setBackListener and
        // change the background colour instead.
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	color_preview = (TextView)((View)v.getParent().getParent()).findViewById(R.id.tag_color_view);
            	backcolor_preview = (TextView)((View)v.getParent().getParent()).findViewById(R.id.tag_backcolor_view);
            	tag_id_textview = (TextView)((View)v.getParent().getParent()).findViewById(R.id.tag_id);
            	tag_color_textview = (TextView)((View)v.getParent().getParent()).findViewById(R.id.tag_color);
            	tag_backcolor_textview = (TextView)((View)v.getParent().getParent()).findViewById(R.id.tag_backcolor);

            	LayoutInflater inflater = LayoutInflater.from(v.getContext());
            	ViewGroup layout = (ViewGroup)v.findViewById(R.id.color_select_dialog);
        		View view = inflater.inflate(R.layout.color_select_dialog,layout,false);

        		//新しいスタイルを適用
        		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(),R.style.DialogCustomTheme);
        		
        		builder.setView(view);
        		builder.setTitle("色を選択してください");
    		
        		//カスタムレイアウトをセットしてからボタンのリスナーを設定し直す。
        		setBackListener(view,R.id.color0,0);
        		setBackListener(view,R.id.color1,1);
        		setBackListener(view,R.id.color2,2);
        		setBackListener(view,R.id.color3,3);
        		setBackListener(view,R.id.color4,4);
        		setBackListener(view,R.id.color5,5);
        		setBackListener(view,R.id.color6,6);
        		setBackListener(view,R.id.color7,7);
        		setBackListener(view,R.id.color8,8);
        		setBackListener(view,R.id.color9,9);
        		setBackListener(view,R.id.color10,10);
        		setBackListener(view,R.id.color11,11);
        		setBackListener(view,R.id.color12,12);
        		setBackListener(view,R.id.color13,13);
        		setBackListener(view,R.id.color14,14);
        		setBackListener(view,R.id.color15,15);
        		setBackListener(view,R.id.color16,16);
        		setBackListener(view,R.id.color17,17);
        		setBackListener(view,R.id.color18,18);
        		setBackListener(view,R.id.color19,19);
        		
        		AlertDialog dialog = builder.create();
        		dialog_win = new MyDialog(dialog);
    			dialog_win.show();        		
            }
        });        
        
    	return row;
    }
	/**
	 * Binds one swatch in the dialog so that clicking it applies colour number no as a text
	 * colour.
	 */
	private void setListener(View view,int id,final int no){
		TextView tv = (TextView)view.findViewById(id);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View view) {
				setColor(no);
			}
		});
	}
	/**
	 * Returns early until a preview has been clicked. Otherwise it sets both previews' text
	 * colour, records the number through changeColor, then closes the dialog.
	 */
	private void setColor(int col_no){
		if(tag_id_textview==null)return;

		((TextView)color_preview).setTextColor(context.getResources().getColor(ColorResource.getColor(col_no))); 
		((TextView)backcolor_preview).setTextColor(context.getResources().getColor(ColorResource.getColor(col_no))); 
		
		changeColor(tag_id_textview.getText().toString(),col_no);
		
		dialog_win.dismiss();

	}	
	/**
	 * Scans the rows linearly for the first map whose "id" equals tag_id. For example, tag_id "5"
	 * with colour 7 stores "7" under "color" and in the hidden view. If nothing matches, nothing
	 * changes.
	 */
	private void changeColor(String tag_id,int color_no){
		//選択された色を表示してから終了
		if(tag_color_textview==null)return;
		
		for(int i=0;i<this.getCount();i++){
			HashMap map = (HashMap) this.getItem(i);
			String id = map.get("id").toString();
			if(id.equals(tag_id)){

				map.put("color", String.valueOf(color_no));
				tag_color_textview.setText(String.valueOf(color_no));
				
				return;
			}
		}		
	}
	/**
	 * Binds one swatch so that clicking it applies colour number no as a background through
	 * setBackColor.
	 */
	private void setBackListener(View view,int id,final int no){
		TextView tv = (TextView)view.findViewById(id);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View view) {
				setBackColor(no);
			}
		});
	}
	/**
	 * Returns early until a preview has been clicked. Otherwise it gives both previews the chosen
	 * background drawable, records the number through changeBackColor and closes the dialog.
	 */
	private void setBackColor(int col_no){
		if(tag_id_textview==null)return;

		((TextView)color_preview).setBackgroundResource(ColorResource.getDrawable(col_no)); 
		((TextView)backcolor_preview).setBackgroundResource(ColorResource.getDrawable(col_no)); 
		
		changeBackColor(tag_id_textview.getText().toString(),col_no);

		dialog_win.dismiss();
	}	
	/**
	 * Does the same as changeColor but for "backcolor": the first map with a matching id gets the
	 * new number, and no match leaves everything unchanged.
	 */
	private void changeBackColor(String tag_id,int color_no){
		//選択された色を表示してから終了
		if(tag_backcolor_textview==null)return;
		for(int i=0;i<this.getCount();i++){
			HashMap map = (HashMap) this.getItem(i);
			String id = map.get("id").toString();
			if(id.equals(tag_id)){
				map.put("backcolor", String.valueOf(color_no));
				tag_backcolor_textview.setText(String.valueOf(color_no));
				
				return;
			}
		}		
	}
}
