package jp.melvono.hiron.StampCalendar;

import android.graphics.Bitmap;

/**
 * Holds a bitmap together with its type_id.
 */
class BitmapPool { 
    int type_id;
    Bitmap bitmap;
}
