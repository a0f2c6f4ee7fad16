/*
 * Turns raw HTTP responses into calls to requestSuccess or requestError, which subclasses
 * override. A successful body is decoded into a String, parsed as JSON, and its "status" field
 * picks the callback: "ok" goes to requestSuccess, "error" to requestError, anything else to
 * onFailure. HTTP failures and replies lacking the expected fields also end in onFailure(int,
 * String), which logs and shows an Alert of the handler's alert type.
 */
package sk.talberel.recommendedapps.comunication;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import sk.talberel.recommendedapps.R;
import sk.talberel.recommendedapps.helpers.AndroidApp;
import sk.talberel.recommendedapps.helpers.Helper;

public class ApiResponseHandler extends AsyncHttpResponseHandler {

    private static final String TAG = "API";

    /**
     * Decides how onFailure informs the user; the no-argument constructor takes
     * Config.DefaultAlertType.
     */
    private final Alert.AlertType alertType;

    public ApiResponseHandler() {
        alertType = Config.DefaultAlertType;
    }

    public ApiResponseHandler(Alert.AlertType alertType) {
        this.alertType = alertType;
    }

    public void requestSuccess(String statusCode, String message, JSONObject data) {
    }

    public void requestError(String statusCode, String message, JSONObject data) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // The bytes are decoded with the platform default charset.
            onSuccess(new String(responseBody));
        } catch (Throwable e) {
            Log.e(TAG, "onSuccess");
        }
    }

    public void onSuccess(String response) {

        try {
            JSONObject json = new JSONObject(response);
            onSuccess(json);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, response);
        }
    }

    public void onSuccess(JSONObject json) {
        try {
            // All four fields are required: a missing one, or a "data" that is not an object,
            // throws JSONException and is reported as a failure.
            String status = json.getString("status");
            JSONObject data = json.getJSONObject("data");
            String message = json.getString("message");
            String statusCode = json.getString("status_code");

            // The comparison ignores case, e.g. "OK" and "Ok" both count as success.
            if (status.toLowerCase().equals("ok"))
                requestSuccess(statusCode, message, data);

            if (status.toLowerCase().equals("error"))
                requestError(statusCode, message, data);

            if (!status.toLowerCase().equals("ok") && !status.toLowerCase().equals("error")) {
                // 200 is passed because the HTTP request itself succeeded; only the body's status
                // was unknown.
                onFailure(200, Helper.getString(R.string.error_server_communication_error));
            }

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            onFailure(200, Helper.getString(R.string.error_server_communication_error));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            if (responseBody == null) {
                // Without a body, the generic error text stands in as the response that gets
                // logged.
                onFailure(statusCode, AndroidApp.getAppContext().getString(R.string.error_server_communication_error));
            } else {
                onFailure(statusCode, new String(responseBody));
            }
        } catch (Throwable e) {
            Log.e(TAG, "onFailure");
        }
    }

    public void onFailure(int statusCode, String response) {
        Log.e(TAG, "statusCode " + statusCode);
        Log.e(TAG, response);
        try {
            // The user sees the same generic message whatever the response held; the details reach
            // only the log.
            new Alert().setType(alertType).setMessage(R.string.error_server_communication_error).Show();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onStart() {
        Log.v(TAG, "Http Request Started");
    }

    @Override
    public void onFinish() {
        Log.v(TAG, "Http Request Finished");
    }

}
