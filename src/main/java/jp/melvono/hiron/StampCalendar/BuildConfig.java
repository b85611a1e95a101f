package jp.melvono.hiron.StampCalendar;

public final class BuildConfig {
	
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_MODE = false;
    public static final String APPLICATION_ID = "jp.melvono.hiron.StampCalendar";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.5.0";
    public static final int VERSION_CODE = 250;
}
