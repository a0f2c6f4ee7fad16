/*
 * Holds build-wide constants and resolves the API and server base URLs. A "recommendedapps.server"
 * system property, when set, overrides both; otherwise DEVELOPMENT chooses between the development
 * and production addresses.
 */
package sk.talberel.recommendedapps.comunication;

public class Config {

    public static final String VERSION = "1.0";


    public static final Boolean _DEVELOPMENT = false;

    public static final Boolean DEVELOPMENT = _DEVELOPMENT;
    public static final Boolean SSL = true;
    public static final boolean AMAZON = false;
    /**
     * With None, alerts stay silent unless a caller sets another type.
     */
    public static final Alert.AlertType DefaultAlertType = Alert.AlertType.None;

    public static final String BASE_URL_DEVELOPMENT = "http://192.168.144.5/~demo/musicandvideospot/web/api/";
    public static final String SERVER_URL_DEVELOPMENT = "http://192.168.144.5/~demo/musicandvideospot/web/";

    public static final String BASE_URL = "https://service.example:443/api/";
    public static final String SERVER_URL = "https://service.example:443/";

    /**
     * Points both URLs at another server, such as the stand-in on this machine: the system
     * property "recommendedapps.server" holds its base URL, ending with a slash.
     */
    private static final String SERVER_PROPERTY = "recommendedapps.server";

    public static String getApiUrl() {
        String server = System.getProperty(SERVER_PROPERTY);
        // With the property set, "api/" is appended directly, so the value must end in a slash:
        // "host/" gives "host/api/".
        return server != null ? server + "api/" : DEVELOPMENT ? BASE_URL_DEVELOPMENT : BASE_URL;
    }

    public static String getServerUrl() {
        // Unlike getApiUrl, the property value is returned unchanged.
        return System.getProperty(SERVER_PROPERTY, DEVELOPMENT ? SERVER_URL_DEVELOPMENT : SERVER_URL);
    }

}
