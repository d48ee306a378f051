package valvozo.push.mi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "valvozo.push.mi";
  public static final String BUILD_TYPE = "release";
  public static final String AppId = "YOUR_MI_APP_ID";
  public static final String AppKey = "YOUR_MI_APP_KEY";
}
