/*
 * Supplies an AbsListView, such as an icon grid, with one square ImageView per drawable resource
 * id in the given array. The position indexes the array, and size gives both width and height in
 * pixels.
 */
package jp.melvono.hiron.StampCalendar.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * アイコン選択のグリッド（Plan.item_image や Type.item_image を並べる）
 */
public class IconGridAdapter extends BaseAdapter {
	private final Context context;
	private final int[] images;
	private final int size;

	public IconGridAdapter(Context context, int[] images, int size) {
		this.context = context;
		this.images = images;
		this.size = size;
	}

	public int getCount() {
		return images.length;
	}

	public Object getItem(int position) {
		return images[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled view keeps the layout params it was created with. Only a new view gets
	 * size-by-size params, and every call sets the image for the position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(context);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		iv.setImageResource(images[position]);
		return iv;
	}
}
