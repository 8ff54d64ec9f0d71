package cyvovio.wrc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.worldrx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wrx";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.0.1";
  public static final String PUSHWOOSH_TAG = "WorldRX";
  public static final String PUSHWOOSH_CHANNEL_PREFIX = "WORLDRX";
  public static final boolean STAGING = false;
  public static final String STAGING_HOST_WWW = "";
  public static final String STAGING_HOST_API = "";
  public static final String STAGING_USER = "";
  public static final String STAGING_PW = "";
  public static final String DEEPLINK_SCHEME = "worldrxapp://";
  public static final boolean HOME_PLUS = false;
  public static final boolean HOME_SHOP = false;
  public static final int INPLAYER_PURCHASE_PLUS_ITEM_ID = 198006;
  public static final boolean USER_REGISTER = true;
  public static final boolean USER_PAYMENT = true;
  public static final boolean USER_CHANGE_PASSWORD = true;
  public static final String CONFIG_URL = "https://appsdata.example/data/wrx/android/1_0_1/config.json";
  public static final String CONFIG_URL_DEV = "https://appsdata.example/data/testing/worldrx/android/1_0/config.json";
  public static final boolean isWRC = false;
  public static final boolean isWRX = true;
}
