/*
 * Holds the key strings for stored preferences and for push and configuration fields, plus one
 * time span, so the code that writes a value and the code that reads it use the same text. For
 * example, AlarmReceiver reads LOCAL_PUSH_DATA and LOCAL_PUSH_FREQUENCY through AppPreferences.
 */
package sk.talberel.recommendedapps.helpers;

public final class Constants  {
    /**
     * Unlike the other keys this one is not final, so it can be reassigned at runtime.
     */
    public static String APP_HEADER_COLOR = "headerColor";
    public static final String APP_HEADER_IMAGE_LINK = "headerImageLink";
    public static final String APP_HEADER_AD_LINK = "headerAdLink";
    public static final String APP_RECOMMENDED_APP = "recommendedApp";
    public static final String APP_IGNORED_APP = "ignoredApp";
    public static final String APP_USES_LIST = "usageList";
    public static final String APP_DISPLAY_AD = "displayAd";
    public static final String APP_DISPLAY_MY_APP_AD = "displayMyAppAd";
    public static final String APP_CUSTOM_BANNER_AD = "customAdBannerImage";
    public static final String APP_CUSTOM_BANNER_AD_URL = "customAdBannerUrl";
    public static final String APP_DISPLAY_HEADER_AD = "displayHeaderAd";
    public static final String APP_DISPLAY_HEADER = "displayHeader";
    public static final String APP_YOUR_APP = "yourApp";
    public static final String APP_UPDATE_STRING = "lastUpdate";
    /**
     * 24*60*60*1000 = 86,400,000 ms, one day. The int product fits well under the int limit before
     * it is widened to long.
     */
    public static final long APP_UPDATE_TIME_MILIS = 24*60*60*1000;
    public static final String DISPLAY_INTERSTITIAL_AD = "displayInterstitialAd";
    /**
     * MESSAGE and TITLE have the same text as the "message" and "title" extras that
     * MyFcmListenerService writes and reads.
     */
    public static final String MESSAGE = "message";
    public static final String TITLE = "title";
    public static final String FIRST_APP_START = "first_app_start";
    public static final String AD_FREQUENCY_COUNTER = "ad_count";
    public static final String AD_FREQUENCY = "adFrequency";
    public static final String AD_FREQUENCY_BOOT = "adFrequency_boot";
    public static final String AD_FREQUENCY_BOOT_COUNTER = "adFrequency_boot_counter";
    public static final String AD_NATURAL_HEADER = "adNaturalHeader";
    public static final String AD_NATURAL_FREQUENCY = "adNaturalFrequency";
    /**
     * Holds the push JSON that AlarmReceiver hands to sendNotification; LOCAL_PUSH_FREQUENCY is
     * the number of days between local pushes, 2 if unset.
     */
    public static final String LOCAL_PUSH_DATA = "localPushData";
    public static final String LOCAL_PUSH_FREQUENCY = "localPushFrequency";
}
