/*
 * Loads an image from a content URI, reduced toward a target height, and turns it in quarter
 * turns. get reads the image bounds first, picks a sample size from them, and then decodes again
 * with that size before handing the result to rotateBitmap.
 */
package jp.melvono.hiron.StampCalendar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;

import java.io.InputStream;

public class Photo {

	//このアクティビティで選択したファイルを読み込む ＠目標アクティビティの高さ（大体）
	public static Bitmap get(Context con, Uri uri, float hight, int rotateCount) {
		// All exceptions are swallowed, so callers must handle null when the image cannot be read.
		Bitmap bitmap = null;
		try{
			InputStream in;
			in = con.getContentResolver().openInputStream(uri);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true; //画像の情報だけ読み込む
			//とりあえず画像情報だけ取得
			bitmap = BitmapFactory.decodeStream(in,null,options);
			in.close();
			float sy = options.outHeight;
			int baseHight =  con.getResources().getDimensionPixelOffset(android.R.dimen.app_icon_size);
			//読み込むサイズとリソースの表示サイズを比較
			options.inSampleSize = (int) (sy / baseHight / hight);
			options.inJustDecodeBounds = false;
			in = con.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// 回転処理
			if(rotateCount % 4 > 0) bitmap = rotateBitmap(bitmap, rotateCount % 4);
		}catch (Exception e) {
		}
		return bitmap;
	}
	
	//画像を90度ずつ回転
	public static Bitmap rotateBitmap(Bitmap mBitmap, int rotate_count){
    	// Quarter turns and three-quarter turns swap width and height, while a half turn keeps
    	// them.
    	int rotateWd = mBitmap.getHeight();
    	int rotateHt = mBitmap.getWidth();
    	if(rotate_count == 2){
    		rotateWd = mBitmap.getWidth();
        	rotateHt = mBitmap.getHeight();
    	}
		
    	try{
			Bitmap mtxBitmap = Bitmap.createBitmap(rotateWd, rotateHt, Bitmap.Config.ARGB_8888);
	    	Canvas canvas = new Canvas(mtxBitmap);
	    	float CenterPointX = 0;
	    	float CenterPointY = 0;
	    	if(rotate_count == 2){
	    		CenterPointX = mBitmap.getWidth()/2;
	    		CenterPointY = mBitmap.getHeight()/2;
	    	}
	    	// A quarter turn or three-quarter turn about the origin moves the image off the
	    	// canvas, so the draw offsets shift it back into view. A half turn is made about the
	    	// source's center and needs no offset.
	    	canvas.rotate(90*rotate_count, CenterPointX, CenterPointY);
    		if(rotate_count == 1){
        		canvas.drawBitmap(mBitmap, 0, -rotateWd, null);
    		}else if(rotate_count == 2){
        		canvas.drawBitmap(mBitmap, 0, 0, null);
    		}else if(rotate_count == 3){
        		canvas.drawBitmap(mBitmap, -rotateHt, 0, null);
    		}
	    	return mtxBitmap;
    	} catch (Exception e){
    		// On failure the original bitmap is returned unrotated.
    		return mBitmap;
    	}
	}	
}
