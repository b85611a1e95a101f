package jp.melvono.hiron.StampCalendar;

import android.graphics.Bitmap;

/**
 * Holds a bitmap together with its type_id and the image path and rotation it was loaded with.
 */
class BitmapPool { 
    int type_id;
    String image_path;
    int rotate;
    Bitmap bitmap;
}
