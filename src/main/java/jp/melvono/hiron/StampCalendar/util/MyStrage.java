package jp.melvono.hiron.StampCalendar.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class MyStrage {
    /**
     * An empty string means the path is not resolved yet. Once set, a value is reused for the life
     * of this instance.
     */
    private String SDpath = "";
    private String ExStrage = "";

    /**
     * Resolves the primary external storage path from Environment on the first call and caches it
     * in ExStrage.
     */
    public String getExStorage(){
    	if(ExStrage.length() ==0 ){
        	ExStrage = Environment.getExternalStorageDirectory().getPath();
        	if(ExStrage.length() > 1)
        		if("/".equals(ExStrage.substring(ExStrage.length()-1, ExStrage.length()-1)))
        			ExStrage = ExStrage.substring(0, ExStrage.length()-2);
    	}
        
        return ExStrage;
	}
	
	/**
	 * Candidate card roots come from the vold.fstab entries that start with dev_mount or
	 * fuse_mount. They are filtered down to those actually mounted, and the first remaining one
	 * becomes SDpath.
	 */
	public String getMount_sd(){
		if(SDpath.length() == 0){
			Scanner sc = null;
			//外部ストレージのパス

	    	try{
	    		List<String> list = new ArrayList<String>(); 
	    		//まずvold.fstabから一覧を取得
	    		File file = new File("/system/etc/vold.fstab");
	    		sc = new Scanner(new FileInputStream(file));
	    		while(sc.hasNextLine()){
	    			String line = sc.nextLine();
	    			if(line.startsWith("dev_mount")||line.startsWith("fuse_mount")){
	    				// Tabs become spaces before the split. For "dev_mount sdcard /mnt/sdcard
	    				// auto", tokens[2] is "/mnt/sdcard".
	    				String[] tokens = line.replaceAll("\t", " ").split(" ");
	    				final String mountPath = tokens[2];	//マウントパス（外部ストレージ）
	                    if(!list.contains(mountPath)){
	                    	list.add(mountPath);
	                    }
	    			}
	    		}
	    		sc.close();
	    		//外部ストレージじゃないと外す
	            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD){
	                    // When the primary storage is built in (not removable), it is dropped from
	                    // the list so that only removable candidates remain.
	                    if(!Environment.isExternalStorageRemovable())
	                        list.remove(Environment.getExternalStorageDirectory().getPath());
	            }
	            //有効性チェック
	            for (int i = 0; i < list.size(); i++){
	            	if(!isMounted(list.get(i)) ){
	            		// Decrementing i after the removal makes the loop look again at the
	            		// element that shifted into slot i, so that element is not skipped.
	            		list.remove(i);
	            		i--;
	            	}
	            }
	            if(list.size() > 0)
	            	SDpath = list.get(0);
	            // A trailing slash is dropped, so "/mnt/sdcard/" becomes "/mnt/sdcard" and can be
	            // joined with a stored path that starts with "/".
	            if(SDpath.length() > 1)
	            	if("/".equals(SDpath.substring(SDpath.length()-1)))
	            		SDpath = SDpath.substring(0, SDpath.length()-1);
	    		
	    	}catch(FileNotFoundException e){
	    		//端末以外のストレージ
	    		SDpath = getExStorage();
	    	}finally{
	    		if(sc != null)
	    			sc.close();
	    	}
		}
		// Reached when vold.fstab is missing or no candidate is mounted. The primary external root
		// then stands in as SDpath.
		if(SDpath.length() == 0)
			SDpath = getExStorage();
		return SDpath;
	}
    
    //マウントパスがマウントされているかチェック
    public boolean isMounted(String path){
    	// A /proc/mounts line matches when it holds the path as a whole space-separated field, so
    	// "/mnt/sd" does not match a line holding "/mnt/sdcard". A missing /proc/mounts counts as
    	// not mounted.
    	boolean bFind = false;	//見つかっていないとき
    	Scanner sc = null;
    	try{
    		File file = new File("/proc/mounts");	//現在マウントされているパス
    		sc = new Scanner(new FileInputStream(file));
    		search:
    		while(sc.hasNextLine()){
	   			String line = sc.nextLine();
	   			if(line.contains(" " + path + " ")){
	   				bFind = true;
	   				break search;
	   			}
    		}
    	}catch(FileNotFoundException e){
    		return false;
    	}finally{
    		if(sc != null)
    			sc.close();
    	}
    	return bFind;
    }
    
    //パスの親ディレクトリが存在していなかったら作成する
    public String pathCheck(String path, Boolean create_sw){
        // The index of the first segment after the matched root decides where the rebuild starts.
        // For example, ExStrage "/storage/emulated/0" (4 segments) and path
        // "/storage/emulated/0/Pictures/x.jpg" give index 4 and the result
        // "/storage/emulated/0/Pictures/x.jpg". If ExStrage is still empty, checkStrage returns 1,
        // so the result starts at "/" and the path is rebuilt as given.
        String[] array_path = path.split("/");
        String result_path = "";
        //保存先の候補が内部ストレージにあるか
        int index = checkStrage(array_path, ExStrage);
        if( index > 0 )
        	result_path = ExStrage + "/";
        else if( (index = checkStrage(array_path, SDpath)) > 0 )
        	result_path = SDpath + "/";
        else{
        	//存在しているSDカードを検索
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
        		// Reached only when neither root prefixes the path, and index is then 0. The whole
        		// path is appended under SDpath if it already exists there, and otherwise under
        		// ExStrage.
        		if( !(new File(SDpath+path).exists()) )
        			result_path = ExStrage + "/";
        		else 
        			result_path = SDpath + "/";
        	} else
        		result_path = SDpath + "/";
        }
        //ディレクトリパスの確認と生成
        for (int i = index; i < array_path.length - 1; i++){
        	// Empty segments are skipped. These come from a leading slash or from "//".
        	if(array_path[i].length() != 0){
        		result_path += array_path[i] + "/";
        		File file_dir = new File(result_path);
        		if(!file_dir.exists()){
        			if(create_sw){
        				// Directories are created one level at a time in path order, so each
        				// mkdir's parent already exists. The last segment is treated as the file
        				// name and is never created.
        				file_dir.mkdir();
        			}
        		}
        	}
        }
        result_path += array_path[array_path.length - 1];
    	return result_path;
    }

    //指定のストレージにパスがあるかチェック（ありそうか、を見ている）
    private int checkStrage(String[] array_path, String strage){
    	// Index 0 is skipped because a leading slash makes it "" on both sides. The result is the
    	// root's segment count when every segment matches, and 0 when any differs or the root is
    	// deeper than the path.
    	String[] array_strage = strage.split("/");
    	if( array_strage.length > array_path.length)
    		return 0;
    	for (int i = 1; i < array_strage.length; i++)
    		if( array_strage[i].equals(array_path[i]) == false)
    			return 0;
    	return array_strage.length;
    }
	
	
	
	//URIからパス抽出
    public String UriToPath(Context con, String photo_uri){
    	if( photo_uri.length() > 10 && "content://".equals(photo_uri.substring(0, 10)) ){
		    Uri uri = Uri.parse(photo_uri);
    		String[] col = { MediaStore.Images.Media.DATA };
    		try (Cursor cursor = con.getContentResolver().query(uri, null, null, null, null)) {
                cursor.moveToFirst();
                String path_image = cursor.getString(cursor.getColumnIndex(col[0])); 
                return omitSdPath(path_image);
            }catch(Exception e){
                return "";
            }
		}else if( photo_uri.length() > 7 && "file://".equals(photo_uri.substring(0, 7)) ){
		    return photo_uri.substring(7);
		}
    	return "";
    }
    private String omitSdPath(String path){
    	String strage = getMount_sd();
    	// The root must be followed by "/", so root "/mnt/sdcard" does not strip
    	// "/mnt/sdcard2/a.jpg". "/mnt/sdcard/DCIM/a.jpg" becomes "/DCIM/a.jpg", keeping its
    	// leading slash.
    	if( path.length() > strage.length() && strage.equals(path.substring(0, strage.length())) && path.charAt(strage.length()) == '/' )
    		return path.substring(strage.length(), path.length());
    	else
    		return omitFileScheme(path);
    }
    private String omitFileScheme(String path){
    	if( path.length() > 7 && "file://".equals(path.substring(0, 7)) )
    		return path.substring(7);
    	else
    		return path;
    }
    
    //DBから復元時の画像が無くファイルからURIを再取得
    public String retryGetPhoto(String backup_photo_path){
    	// Leading segments are dropped one at a time, and each remaining suffix is tried under the
    	// card root and then under the primary root. For "/old/DCIM/a.jpg" the suffixes tried are
    	// "//old/DCIM/a.jpg", "/old/DCIM/a.jpg" and "/DCIM/a.jpg". The bare file name is never
    	// tried alone. If no file exists, the input comes back unchanged.
    	String sd = getMount_sd();
    	String exStorage = getExStorage();
    	String[] arraySD = backup_photo_path.split("/");
		for (int i = 0; i < arraySD.length - 1; i++){
			String seek= "";
			for (int j = i; j < arraySD.length; j++){
				seek += "/" + arraySD[j];
			}
			//SDから該当パスがあるか
    		File fSd = new File(sd + seek);
    		if(fSd.exists()){
				Uri iUri = Uri.fromFile(fSd);
				if(iUri != null)
				    return iUri.toString();
    		}
    		//exStorageから該当パスがあるか
    		File fEx = new File(exStorage + seek);
    		if(fEx.exists()){
				Uri iUri = Uri.fromFile(fEx);
				if(iUri != null)
				    return iUri.toString();
    		}
		}
    	
    	return backup_photo_path;
    }

    //バックアップしたファイルパスからuri情報を取得
    public String PathToUri(Context con, String uri_transit, String backup_photo_path){
        try{
        	//mediaType持ってればこっちでとれる
			ContentResolver cr = con.getContentResolver();
			try (Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.ImageColumns.DATA + " LIKE ?", new String[]{ backup_photo_path }, null)) {
				cursor.moveToFirst();
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
				// The content URI is the images collection URI plus the row's _ID. For example, id
				// 42 gives ".../images/media/42".
				return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(id);
			}
        } catch(Exception e) {
        	//mediaType持ってなくてもこっちでとれる
    		File f = new File(backup_photo_path);
            String full_path = backup_photo_path;
        	if(f.exists()){
        		Uri iUri = Uri.fromFile(f);
        		if(iUri != null)
        			return iUri.toString();
        	}
        	//作ったSDカードから？
        	String sd = getMount_sd();
	        f = new File(sd + backup_photo_path);
        	if(f.exists()){
        		full_path = sd + backup_photo_path;
                try{
        			//mediaType持ってればこっちでとれる
        			ContentResolver cr = con.getContentResolver();
        			try (Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.ImageColumns.DATA +"=?", new String[]{ full_path }, null)) {
	        			cursor.moveToFirst();
	        			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
	        			return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(id);
        			}
                } catch(Exception e2) {
	        		Uri iUri = Uri.fromFile(f);
	        		if(iUri != null)
	        			return iUri.toString();
	        	}
        	}
        	//零番スロットのSDカードから？
        	String exStorage = getExStorage();
    		f = new File(exStorage + backup_photo_path);
        	if(f.exists()){
        		full_path = exStorage + backup_photo_path;
                try{
        			//mediaType持ってればこっちでとれる
        			ContentResolver cr = con.getContentResolver();
        			try (Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.ImageColumns.DATA+"=?", new String[]{ full_path }, null)) {
	        			cursor.moveToFirst();
	        			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
	        			return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(id);
        			}
                } catch(Exception e2) {
	        		Uri iUri = Uri.fromFile(f);
	        		if(iUri != null)
	        			return iUri.toString();
	        	}
        	}
        	//全部大文字のパス？
    		File fn = new File(exStorage + backup_photo_path.toUpperCase());
        	if(fn.exists()){
        		full_path = exStorage + backup_photo_path.toUpperCase();
                try{
        			//mediaType持ってればこっちでとれる
        			ContentResolver cr = con.getContentResolver();
        			try (Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.ImageColumns.DATA+"=?", new String[]{ full_path }, null)) {
	        			cursor.moveToFirst();
	        			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
	        			return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(id);
        			}
                } catch(Exception e2) {
	        		Uri iUri = Uri.fromFile(fn);
	        		if(iUri != null)
	        			return iUri.toString();
	        	}
        	}
        	//SDカードに大文字のパス？
        	sd = getMount_sd();
        	fn = new File(sd + backup_photo_path.toUpperCase());
        	if(fn.exists()){
        		full_path = sd + backup_photo_path.toUpperCase();
                try{
        			//mediaType持ってればこっちでとれる
        			ContentResolver cr = con.getContentResolver();
        			try (Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.ImageColumns.DATA+"=?", new String[]{ full_path }, null)) {
	        			cursor.moveToFirst();
	        			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
	        			return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(id);
        			}
                } catch(Exception e2) {
	        		Uri iUri = Uri.fromFile(fn);
	        		if(iUri != null)
	        			return iUri.toString();
	        	}
        	}
        	return uri_transit;
        }
    }
    
    //バックアップ画像のパスを取得
    public String getBackupPath(String backup_photo_path){
    	// Follows the same search order as PathToUri's fallbacks but returns plain paths. The
    	// input is returned unchanged when no candidate exists.
    	File file = new File(backup_photo_path);
    	if( file.exists() ){
    		return backup_photo_path;
    	} else {
            String con_sd_path = getMount_sd();
    		file = new File(con_sd_path + backup_photo_path);
        	if(file.exists() ){
        		return con_sd_path + backup_photo_path;
        	} else {
                String exStorage = getExStorage();
    	        file = new File(exStorage+backup_photo_path);
    	        if(file.exists())
    				return exStorage + backup_photo_path;		            	
    			if(new File(exStorage + backup_photo_path.toUpperCase()).exists())
    				return exStorage + backup_photo_path.toUpperCase();
    			if(new File(con_sd_path + backup_photo_path.toUpperCase()).exists())
    				return con_sd_path + backup_photo_path.toUpperCase();
    		} 
    	}
    	return backup_photo_path;
    }
}
