package sk.talberel.recommendedapps;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "sk.talberel.fitness";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "fitness";
    public static final int VERSION_CODE = 1829;
    public static final String VERSION_NAME = "1.0";
}
