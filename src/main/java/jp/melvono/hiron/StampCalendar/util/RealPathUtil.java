/*
 * Resolves a content URI to a file path by reading the MediaStore DATA column. getRealPath picks
 * one of three lookups by API level, and from API 19 it removes a stray "/root" prefix from the
 * result.
 */
package jp.melvono.hiron.StampCalendar.util;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class RealPathUtil {
	
	/**
     * 絶対PATH取得
     */
    public static String getRealPath(Context context, Uri uri) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            //apiが19以上
            String path = getRealPathFromURI_API19(context, uri);
            // substring(5) keeps the slash, so "/root/storage/x.jpg" becomes "/storage/x.jpg".
            if(path.startsWith("/root/")){
                //なぜか/root/が付き不正としてファイルが取得できない
            	//取り除くと見れる
            	return path.substring(5);
            }
            return path;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            //apiが11から18まで
            return getRealPathFromURI_API11to18(context, uri);

        } else {

            //apiが10以下
        	return getRealPathFromURI_BelowAPI11(context, uri);
        }
    }

    /**
     * APIレベル10以下から絶対パスを取得
     */
    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
        // Only the DATA column is requested, and the first row's value is taken as the path.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    /**
     * APIレベル11から18まで絶対パス取得
     */
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        // Calling loadInBackground directly runs the query on the calling thread. A null cursor
        // gives a null path.
        Cursor cursor = loader.loadInBackground();

        if (cursor != null) {
            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        return null;
    }

    /**
     * APIレベル19から絶対PATH取得
     */
    public static String getRealPathFromURI_API19(Context context, Uri uri) {

        String filePath = "";
        // Document URIs are mapped to a MediaStore row. Any other URI uses its path component as
        // it is.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String wholeID = DocumentsContract.getDocumentId(uri);

            // Split at colon, use second item in the array
            String[] ids = wholeID.split(":");
            // An ID such as "image:42" splits into a type and the _ID "42". The type is not
            // checked, and IDs without exactly one colon leave the result as "".
            if (ids.length == 2) {
                String id = ids[1];

                String[] column = { MediaStore.Images.Media.DATA };

                // where id is equal to
                String sel = MediaStore.Images.Media._ID + "=?";
                Cursor cursor = context.getContentResolver().
                        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                column, sel, new String[]{ id }, null);

                int columnIndex = cursor.getColumnIndex(column[0]);

                // When no row matches, filePath stays "".
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } else {
            // ドキュメントURIでなければパスをそのまま使う
            filePath = uri.getPath();
        }

        return filePath;
    }

}
