package jp.syronor.backup;

import com.decryptstringmanager.DecryptString;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = DecryptString.decryptString("480199c0c563adf23e86474d8b5b7480");
  public static final String BUILD_TYPE = DecryptString.decryptString("c08e221002c97c795d27de200dfc4ec7");
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME =DecryptString.decryptString("b2d51f616f7c841ad082ca29bc8c496e");
}
