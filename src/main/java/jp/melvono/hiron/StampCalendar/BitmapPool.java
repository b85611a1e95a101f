package jp.melvono.hiron.StampCalendar;

import android.graphics.Bitmap;

/**
 * Holds a bitmap together with its type_id and the image path it was loaded from.
 */
class BitmapPool { 
    int type_id;
    String image_path;
    Bitmap bitmap;
}
