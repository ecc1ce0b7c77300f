package nornetro.fit.booking;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "nornetro.fit.engym";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "engym";
  public static final int VERSION_CODE = 10029;
  public static final String VERSION_NAME = "1.00.29";
}
