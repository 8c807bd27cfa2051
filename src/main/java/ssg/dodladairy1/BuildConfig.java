package ssg.dodladairy1;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ssg.dodladairy1";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.4.9";
  public static final int VERSION_CODE = 71;
}
