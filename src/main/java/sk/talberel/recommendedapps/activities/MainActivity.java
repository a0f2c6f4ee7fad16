/*
 * Home screen with two three-column grids: the user's installed launcher apps and a list of
 * recommended apps. Tapping an app launches it or opens its store page. onCreate fills the match
 * lists from AppPreferences, queries installed launcher activities, builds the sorted grid in
 * setupYourAppList and wires the click listeners. A tap stores the target in packageName, and
 * openAppScreen shows an overlay for two seconds before openApp() launches it. A successful launch
 * raises that package's count in the "usageList" preference, which orders the grid next time.
 * Back, or back_btn, hides the overlay and cancels the pending launch.
 */
package sk.talberel.recommendedapps.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.talberel.recommendedapps.R;
import sk.talberel.recommendedapps.adapters.GridViewAdapter;
import sk.talberel.recommendedapps.adapters.RecommendedGridViewAdapter;
import sk.talberel.recommendedapps.comunication.Config;
import sk.talberel.recommendedapps.gcm.MyFcmListenerService;
import sk.talberel.recommendedapps.helpers.AndroidApp;
import sk.talberel.recommendedapps.helpers.AppPreferences;
import sk.talberel.recommendedapps.helpers.Constants;
import sk.talberel.recommendedapps.models.AppInfo;
import sk.talberel.recommendedapps.models.RecommendedApp;
import sk.talberel.recommendedapps.services.AlarmReceiver;

public class MainActivity extends BaseActivity {

    // launcher activities of installed apps.
    private List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();

    /**
     * Grid of installed apps; it gets an adapter only when setupYourAppList completes without a
     * throw.
     */
    private RecyclerView myAppGridView;

    /**
     * Overlay shown between a tap and the delayed launch; its visibility decides what the back key
     * does.
     */
    private LinearLayout openingScreen ;
    private Handler openAppHandler;
    /**
     * Package to launch. openApp(String), tryOpenApp and headerClicked set it, and openApp() reads
     * it when the delayed runnable fires.
     */
    private String packageName = "";
    /**
     * Assigned late in onCreate; the listeners that log events run only after onCreate has
     * returned.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private AndroidApp androidApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The built-in "recommendedApp" list when none is stored, then the entries that
        // setupYourAppList matches installed packages against.
        prefillStrings();
        prefillYourAppsStrings();
        // The lists must be filled before setupYourAppList runs further down, since it matches
        // every installed package against them.
        prefillIgnoredStrings();

        openingScreen = findViewById(R.id.opening);

        // Read once here, so a URL stored later is not used until the activity is created again;
        // an absent key gives an empty string.
        final String customAdLink = AppPreferences.getInstance().getString("customAdBannerUrl", "");
        ImageView customAdView = findViewById(R.id.customAdView);

        customAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logging and launching share one try, so a throw from the analytics call also
                // skips opening the link.
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("link",  customAdLink);

                    mFirebaseAnalytics.logEvent("click_custom_add", bundle);

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(customAdLink));
                    startActivity(i);

                } catch (Throwable ignored) {}
            }
        });


        loadHeaderImage();

        // nastavime alarm ...
        AlarmReceiver.setAlarm();

        // Defaults to true, so the header shows until the server stores displayHeader as false.
        boolean displayHeader = AppPreferences.getInstance().getBoolean("displayHeader", true);
        View headerLayout = findViewById(R.id.headerImageLayout);

        if (!displayHeader)
        {
            headerLayout.setVisibility(View.GONE);
        }else{
            headerLayout.setVisibility(View.VISIBLE);
        }

        // Any throw from here on is swallowed, so later steps such as the recommended grid or the
        // push check are skipped without notice.
        try {
            ScrollView scrollView = findViewById(R.id.scrollView);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setHorizontalScrollBarEnabled(false);

            myAppGridView = findViewById(R.id.gridView_your_apps);
            myAppGridView.setLayoutManager(new GridLayoutManager(this, 3));

            try {
                PackageManager pm = getPackageManager();
                // ACTION_MAIN with CATEGORY_LAUNCHER matches each activity shown in the launcher,
                // so an app with several such activities yields several ResolveInfo entries.
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resolveInfos = pm.queryIntentActivities(mainIntent, 0);

                // Runs only after resolveInfos is filled; with an empty list the grid gets an
                // adapter with no items.
                setupYourAppList();

            } catch (Throwable t) {

            }

            RecyclerView recommendedGrid = findViewById(R.id.gridView_recommended_apps);
            RecommendedGridViewAdapter recommendedGridViewAdapter = new RecommendedGridViewAdapter(this);
            recommendedGrid.setLayoutManager(new GridLayoutManager(this, 3));
            recommendedGrid.setAdapter(recommendedGridViewAdapter);

            recommendedGridViewAdapter.setOnItemClickListener(new RecommendedGridViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position, Object item) {
                    // Recommended items go through tryOpenApp, which also logs the tap.
                    if (item instanceof RecommendedApp) {
                        RecommendedApp app = (RecommendedApp)item;
                        tryOpenApp(app.getPackageName());
                    }
                }
            });

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            Bundle bundle = new Bundle();
            mFirebaseAnalytics.logEvent("open_app", bundle);

            // check for new push ...
            MyFcmListenerService.checkPush(getIntent(), this);

        }catch (Throwable ex){

        }
    }

    @Override
    public void onBackPressed() {
        // While the overlay is up, back closes it and drops every runnable queued on
        // openAppHandler instead of leaving the activity.
        if(openingScreen.getVisibility() == View.VISIBLE){
            openingScreen.setVisibility(View.GONE);
            openAppHandler.removeCallbacksAndMessages(null);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Builds the installed-apps grid. A launcher entry is dropped if its package contains an
     * ignore fragment. It is kept if it contains a yourAppsStrings fragment, and otherwise only if
     * it equals a package in the stored recommended list. Kept entries carry their launch count
     * from "usageList".
     */
    private void setupYourAppList(){
        try {

            JSONObject usageList = new JSONObject();
            try{
                // A missing or malformed value leaves the empty object, so every count is 0.
                usageList = new JSONObject(AppPreferences.getInstance().getString("usageList"));
            }catch (Throwable t){}

            // Unlike usageList, a bad value here throws out of the method and the grid gets no
            // adapter.
            JSONArray recommendedApps = new JSONArray(AppPreferences.getInstance().getString("recommendedApp"));

            List<AppInfo> appInfos = new ArrayList<>();
            for (ResolveInfo packageInfo : resolveInfos) {
                ApplicationInfo ai = packageInfo.activityInfo.applicationInfo;
                String packageName = ai.packageName;

                boolean ignore = false;
                for (String ignoreString : ignoreYourAppsStrings) {
                    // Substring match: a fragment "com.foo" also excludes "com.foo.bar".
                    if(packageName.contains(ignoreString)){
                        ignore = true;
                        break;
                    }
                }
                if(ignore){
                    continue;
                }

                boolean found = false;
                for (String appPack : yourAppsStrings) {
                    // Also a substring match, checked only after the ignore list, so an ignore
                    // fragment wins over a match here.
                    if(packageName.contains(appPack)){

                        int count = 0;
                        try {
                            if(usageList.has(packageName)){
                                count = usageList.getInt(packageName);
                            }
                        } catch (Throwable t){}

                        appInfos.add(new AppInfo(ai, count));
                        found = true;
                        break;
                    }
                }

                if(found){
                    continue;
                }

                for(int i = 0; i < recommendedApps.length(); i++) {
                    JSONObject app = recommendedApps.getJSONObject(i);
                    String packageToCheck = app.getString("package");
                    // Exact match only, unlike the two lists above.
                    if(packageName.equals(packageToCheck)){
                        int count = 0;
                        try {
                            if(usageList.has(packageName)){
                                count = usageList.getInt(packageName);
                            }
                        } catch (Throwable t){}
                        appInfos.add(new AppInfo(ai, count));
                        break;
                    }
                }
            }


            // Most-used first; equal counts fall back to name order. For counts 5 and 2 with lhs
            // at 5, rhs minus lhs is -3, so lhs sorts first.
            Collections.sort(appInfos, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo lhs, AppInfo rhs) {
                    try{
                        int byUsage = rhs.getNumberOfUsage() - lhs.getNumberOfUsage();
                        if(byUsage == 0){
                            return lhs.getName().compareTo(rhs.getName());
                        }else{
                            return byUsage;
                        }
                    }catch (Throwable t){}
                    // A throw, such as from a null name, makes the pair compare as equal.
                    return 0;
                }
            });


            GridViewAdapter adapter = new GridViewAdapter(this, appInfos);
            adapter.setOnItemClickListener(new GridViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position, Object item) {
                    if (item instanceof AppInfo) {
                        AppInfo app = (AppInfo)item;
                        // Installed apps open through openApp(String), which shows the overlay but
                        // logs no click event.
                        openApp(app.getPackageName());
                    }
                }
            });

            myAppGridView.setAdapter(adapter);
        }catch (Throwable ex){
            Log.e("setupYourAppList", ex.getMessage());
        }
    }

    private void prefillIgnoredStrings(){
        // The list is replaced, and the app's own package goes in first so the app never appears
        // in its own grid.
        ignoreYourAppsStrings = new ArrayList<>();
        ignoreYourAppsStrings.add(getPackageName()); // own app
        addStoredStrings("ignoredApp", ignoreYourAppsStrings);
    }

    /**
     * Fills yourAppsStrings from the "yourApp" array that SplashActivity stores.
     */
    private void prefillYourAppsStrings(){
        yourAppsStrings = new ArrayList<>();
        addStoredStrings(Constants.APP_YOUR_APP, yourAppsStrings);
    }

    /**
     * Appends each element of the JSON array stored under key; on an unparsable value the list
     * keeps what it already had.
     */
    private void addStoredStrings(String key, List<String> strings){
        try {
            JSONArray array = new JSONArray(AppPreferences.getInstance().getString(key));
            for (int i = 0; i < array.length(); i++) {
                strings.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored header image with Glide and applies the stored header colour only when an
     * image link exists. A colour string that Color.parseColor rejects is swallowed.
     */
    private void loadHeaderImage(){
        try{
            String img = AppPreferences.getInstance().getString("headerImageLink");
            if(!img.isEmpty())
            {
                Glide.with(AndroidApp.getAppContext()).load(img).into((ImageView) findViewById(R.id.imageButton));
                String color = AppPreferences.getInstance().getString(Constants.APP_HEADER_COLOR);
                if(!color.isEmpty()){
                    findViewById(R.id.headerImageLayout).setBackgroundColor(Color.parseColor(color));
                }
            }
        }catch (Throwable ex){}
    }

    public void headerClicked(View view){
        if(AppPreferences.getInstance().getBoolean("displayHeaderAd", false)){
            try {
                String headerLink = AppPreferences.getInstance().getString("headerAdLink");
                if(!headerLink.isEmpty()){
                    if(headerLink.matches("^(http|https)://.*$")){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(headerLink));
                        MainActivity.this.startActivity(intent);
                    }else if(headerLink.matches("^app://.*$")){
                        packageName = headerLink.replace("app://", "");
                        openApp();
                    }
                }
            } catch (Throwable t) {

            }
        }
    }

    public void closeIconClick(View view){
        finish();
    }

    /**
     * Sets the target and shows the overlay; the launch itself happens later in openAppScreen's
     * runnable.
     */
    public void openApp(String packageName){
        this.packageName = packageName;
        openAppScreen();
    }

    /**
     * Same as openApp(String), but also logs click_open_app with the package.
     */
    public void tryOpenApp(String packageName){
        this.packageName = packageName;
        openAppScreen();

        Bundle bundle = new Bundle();
        bundle.putString("package", packageName);
        mFirebaseAnalytics.logEvent("click_open_app", bundle);
    }

    /**
     * Launches packageName if it has a launch intent; otherwise opens its store page and logs
     * click_open_store. Only a real launch adds to the usage count.
     */
    public void openApp (){

        if(this.packageName == null || this.packageName.isEmpty()){
            return;
        }

        PackageManager manager = getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(this.packageName);
            if (i == null) {
                // not installed, open the store page instead
                if(Config.AMAZON){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + this.packageName));
                    startActivity(intent);
                }else{
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.packageName));
                        startActivity(intent);
                    }catch (ActivityNotFoundException anfe) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.packageName));
                        startActivity(intent);
                    }
                }

                try{
                    Bundle bundle = new Bundle();
                    bundle.putString("package", this.packageName);
                    mFirebaseAnalytics.logEvent("click_open_store", bundle);
                } catch (ActivityNotFoundException ex){}

                // Returning here keeps store visits out of the usage count.
                return;
            }

            i.addCategory(Intent.CATEGORY_LAUNCHER);

            startActivity(i);

            try {
                JSONObject usageList = new JSONObject();
                try{
                    usageList = new JSONObject(AppPreferences.getInstance().getString("usageList"));
                }catch (Throwable t){}

                int count = 0;
                if(usageList.has(this.packageName)) {
                    count = usageList.getInt(this.packageName);
                }
                // The count starts at 0 for a new package, so the first launch stores 1; a stored
                // 2 becomes 3.
                count++;
                usageList.put(this.packageName,count);
                // Written back as a whole JSON object, the same form setupYourAppList reads.
                AppPreferences.getInstance().setString("usageList", usageList.toString());

            }catch (Throwable ex) {}

        } catch (ActivityNotFoundException ignored) {}
    }

    /**
     * Shows the overlay, calls openApp() after 2000 ms, and hides the overlay 500 ms after that.
     * With an empty packageName the overlay stays up with nothing scheduled. If setup throws,
     * openApp() runs at once.
     */
    private void openAppScreen(){
        openingScreen.setVisibility(View.VISIBLE);

        try{
            if(packageName.isEmpty()){
                return;
            }

            // Made once and kept, so back and back_btn cancel every launch still pending.
            if (openAppHandler == null) openAppHandler = new Handler();
            // The runnable reads the packageName field when it fires, not the value it had when
            // posted.
            openAppHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        openApp();

                        // A separate Handler, so removeCallbacksAndMessages on openAppHandler does
                        // not cancel this hide.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    openingScreen.setVisibility(View.GONE);
                                } catch (Throwable t) {}
                            }
                        }, 500);
                    } catch (Throwable t) {}
                }
            }, 2000);

            // Set again on every call; the listener cancels the pending launch the same way the
            // back key does.
            findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        openingScreen.setVisibility(View.GONE);
                        openAppHandler.removeCallbacksAndMessages(null);
                    } catch (Throwable t) {}
                }
            });
        }catch (Throwable t){
            openApp();
        }


    }
}
