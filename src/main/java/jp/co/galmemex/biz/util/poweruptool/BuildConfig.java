package jp.co.galmemex.biz.util.poweruptool;

/**
 * Automatic generation class
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.accenture.biz.util.poweruptool.drametix";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "drametix_";

    public static final int VERSION_CODE = 26092801;

    public static final String VERSION_NAME = "1.1.0_r26092801";

    public static final String FLAVOR_vendor = "drametix";

    public static final String FLAVOR_variation = "_";
}
