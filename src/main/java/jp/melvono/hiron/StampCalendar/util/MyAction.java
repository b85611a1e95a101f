/*
 * Holds four distinct int request codes, 101 to 104, in mutable static fields.
 */
package jp.melvono.hiron.StampCalendar.util;

// Action種別用
public class MyAction {
	//ActivityRequestCode
	public static int ACTIVITY_CREATE = 101;
	public static int REQUEST_VOICE = 102;
	public static int REQUEST_GALLERY = 103;
	public static int REQUEST_CAPTURE_IMAGE = 104;
	

}
