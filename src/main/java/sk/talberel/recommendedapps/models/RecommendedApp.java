package sk.talberel.recommendedapps.models;

import org.json.JSONException;
import org.json.JSONObject;

import sk.talberel.recommendedapps.comunication.Config;

/**
 * One entry of the "recommendedApp" list: {"package", "name", "icon"}. A missing field throws
 * JSONException. The icon is a file name on the app's server.
 */
public class RecommendedApp {

    private final String packageName;
    private final String appName;
    private final String icon;

    public RecommendedApp(JSONObject json) throws JSONException {
        packageName = json.getString("package");
        appName = json.getString("name");
        icon = json.getString("icon");
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getIcon() {
        return Config.getServerUrl() + icon;
    }
}
