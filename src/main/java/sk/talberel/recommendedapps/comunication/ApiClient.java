/*
 * Sends JSON POST requests to the API server asynchronously. post resolves the endpoint against
 * Config.getApiUrl, adds an "app" field with the package name to the caller's JSON object, and
 * hands the UTF-8 body to an AsyncHttpClient with a ten-second timeout; the response goes to the
 * given handler. sendRegistrationToServer builds the device-registration request on top of post
 * with a default ApiResponseHandler.
 */
package sk.talberel.recommendedapps.comunication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import sk.talberel.recommendedapps.R;
import sk.talberel.recommendedapps.helpers.AndroidApp;
import sk.talberel.recommendedapps.helpers.Helper;

/**
 * This is HTTP Client for communication with API Server
 */

public class ApiClient {

    private static final String TAG = "API";

    private static final int TIMEOUT = 10 * 1000;

    public static void post(String url, JSONObject data, AsyncHttpResponseHandler responseHandler) {
        // Uses Config.DefaultAlertType, None, so a missing connection is not shown to the user.
        post(url, data, responseHandler, Config.DefaultAlertType);
    }

    public static void post(String url, JSONObject data, AsyncHttpResponseHandler responseHandler, Alert.AlertType alertType) {
        Context context = AndroidApp.getAppContext();

        // The warning does not stop the request; it is still sent below.
        if (!isNetworkAvailable()) {
            new Alert().setType(alertType).setTitle(R.string.app_name).setMessage(R.string.internet_connection_problem).Show();
        }

        String fullUrl = Config.getApiUrl() + url;

        /**
         * add package name
         */
        try {
            // Removing ".debug" makes a debug build report its release name, e.g.
            // "sk.talberel.recommendedapps.debug" becomes "sk.talberel.recommendedapps".
            String packageName = AndroidApp.getAppContext().getPackageName().replace(".debug", "");
            // The caller's JSONObject is changed in place and keeps the "app" key afterwards.
            data.put("app", packageName);
        } catch (JSONException e) {
            Log.e(TAG, "error in add token");
        }

        AsyncHttpClient client = new AsyncHttpClient();

        // The timeout is in milliseconds: 10 * 1000 gives ten seconds.
        client.setTimeout(TIMEOUT);

        try {
            client.post(context, fullUrl, new ByteArrayEntity(data.toString().getBytes("UTF-8")), "application/json", responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) AndroidApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network counts as offline, and any exception also yields false.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Throwable e) {
            Log.e(TAG, "error in isNetworkAvailable");
        }
        return false;
    }

    /**
     * Register device to own server
     *
     * @param token token registered from FCM server
     */
    public static void sendRegistrationToServer(final String token) {
        try {
            // TextUtils.isEmpty treats null and "" alike, so both skip registration.
            if (!TextUtils.isEmpty(token)) {
                JSONObject params = new JSONObject();

                params.put("token", token);
                params.put("identifier", Helper.getPhoneID());// phone unique identifier
                params.put("dev_type", 0);
                params.put("ver", 2);

                String url = "register-device";

                post(url, params, new ApiResponseHandler());
            }
        } catch (Throwable e) {
        }
    }

}
