/*
 * Start-up screen that refreshes server settings into AppPreferences and then hands over to
 * MainActivity. When a fetch is due it posts to "app-data" through ApiClient. requestSuccess
 * copies each known response field into a preference key, and onFinish starts MainActivity. When
 * the last fetch is recent enough, it goes to MainActivity at once. Either way, startMainActivity
 * clears first_app_start and finishes this activity.
 */
package sk.talberel.recommendedapps.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.talberel.recommendedapps.R;
import sk.talberel.recommendedapps.comunication.ApiClient;
import sk.talberel.recommendedapps.comunication.ApiResponseHandler;
import sk.talberel.recommendedapps.helpers.AppPreferences;
import sk.talberel.recommendedapps.helpers.Constants;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        loadAppDataFromServer();
    }

    private void loadAppDataFromServer(){
        long lastUpdate = AppPreferences.getInstance().getLong("lastUpdate");
        long now = System.currentTimeMillis();
        long timeDiff = now - lastUpdate;

        // refresh server data at most once a day
        if(lastUpdate != 0 && timeDiff <= Constants.APP_UPDATE_TIME_MILIS){
            startMainActivity();
            return;
        }

        // Sends an empty JSON body; MainActivity opens only when ApiClient calls onFinish.
        ApiClient.post( "app-data", new JSONObject(), new ApiResponseHandler() {
            @Override
            public void requestSuccess(String statusCode, String message, JSONObject responseData) {

                // Stamped before parsing, so a response missing some fields still counts as a
                // fetch and defers the next one.
                AppPreferences.getInstance().setLong("lastUpdate", System.currentTimeMillis());


                // Each field sits in its own try, so a missing or mistyped field leaves that
                // preference as it was and does not stop the rest.
                try {
                    JSONArray array = responseData.getJSONArray("yourApp");
                    AppPreferences.getInstance().setString("yourApp", array.toString());
                } catch (JSONException e) {}
                try {
                    JSONArray array = responseData.getJSONArray("ignoredApp");
                    AppPreferences.getInstance().setString("ignoredApp", array.toString());
                } catch (JSONException e) {}
                try {
                    JSONArray array = responseData.getJSONArray("recommendedApp");
                    AppPreferences.getInstance().setString("recommendedApp", array.toString());
                } catch (JSONException e) {}
                try {
                    boolean value = responseData.getBoolean("adNaturalHeader");
                    AppPreferences.getInstance().setBoolean("adNaturalHeader", value);
                } catch (JSONException e) {}
                try {
                    boolean value = responseData.getBoolean("displayHeader");
                    AppPreferences.getInstance().setBoolean("displayHeader", value);
                } catch (JSONException e) {}
                try {
                    int value = responseData.getInt("adFrequency");
                    AppPreferences.getInstance().setInt("adFrequency", value);
                } catch (JSONException e) {}
                try {
                    int value = responseData.getInt("adNaturalFrequency");
                    AppPreferences.getInstance().setInt("adNaturalFrequency", value);
                } catch (JSONException e) {}
                try {
                    // Some response names differ from the stored keys: startAdFrequency is kept
                    // under adFrequency_boot. Readers must use the stored key, not the response
                    // name.
                    int value = responseData.getInt("startAdFrequency");
                    AppPreferences.getInstance().setInt("adFrequency_boot", value);
                } catch (JSONException e) {}
                try {
                    int value = responseData.getInt("localPushFrequency");
                    AppPreferences.getInstance().setInt("localPushFrequency", value);
                } catch (JSONException e) {}
                try {
                    String value = responseData.getString("localPushMData");
                    AppPreferences.getInstance().setString("localPushData", value);
                } catch (JSONException e) {}
                try {
                    boolean value = responseData.getBoolean("displayHeaderAd");
                    AppPreferences.getInstance().setBoolean("displayHeaderAd", value);
                } catch (JSONException e) {}
                try {
                    boolean value = responseData.getBoolean("displayInterstitialAd");
                    AppPreferences.getInstance().setBoolean("displayInterstitialAd", value);
                } catch (JSONException e) {}
                try {
                    boolean value = responseData.getBoolean("displayMyAppAd");
                    AppPreferences.getInstance().setBoolean("displayMyAppAd", value);
                } catch (JSONException e) {}

                try {

                    // Guarded by has(), so an absent banner leaves the stored image untouched; the
                    // URL below works the same way.
                    if(responseData.has("customAdBanner")){
                        String value = responseData.getString("customAdBanner");
                        AppPreferences.getInstance().setString("customAdBannerImage", value);
                    }
                } catch (JSONException e) {}

                try {
                    if(responseData.has("customAdBannerUrl")){
                        String value = responseData.getString("customAdBannerUrl");
                        AppPreferences.getInstance().setString("customAdBannerUrl", value);
                    }
                } catch (JSONException e) {}

                try {
                    boolean value = responseData.getBoolean("displayAdBanner");
                    AppPreferences.getInstance().setBoolean("displayAd", value);
                } catch (JSONException e) {}
                try {
                    String value = responseData.getString("headerAdLink");
                    AppPreferences.getInstance().setString("headerAdLink", value);
                } catch (JSONException e) {}
                try {
                    String value = responseData.getString("headerImageLink");
                    AppPreferences.getInstance().setString("headerImageLink", value);
                } catch (JSONException e) {}
                try {
                    String value = responseData.getString("headerColor");
                    AppPreferences.getInstance().setString(Constants.APP_HEADER_COLOR, value);
                } catch (JSONException e) {
                    AppPreferences.getInstance().setString(Constants.APP_HEADER_COLOR, "");
                }

            }

            @Override
            public void onFinish() {
                startMainActivity();
            }
        });
    }

    /**
     * Marks that the first start has passed, then opens MainActivity.
     */
    private void startMainActivity(){
        AppPreferences.getInstance().setBoolean("first_app_start", false);

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP clears any activities above a MainActivity already in the task. Together with
        // overridePendingTransition(0, 0), the switch shows no animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes the splash from the back stack, so back from MainActivity does not
        // return here.
        finish();
    }
}
