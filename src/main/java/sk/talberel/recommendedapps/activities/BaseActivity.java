/*
 * Base activity that keeps the two package-name lists MainActivity fills and seeds a default
 * recommended-apps list in AppPreferences. prefillStrings writes that default only when no
 * non-empty "recommendedApp" value is stored, so a list already saved is left as it is.
 */
package sk.talberel.recommendedapps.activities;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import sk.talberel.recommendedapps.helpers.AppPreferences;

public class BaseActivity extends Activity {

    public static Class<?> PushActivity = MainActivity.class;
    /**
     * MainActivity fills this list; an installed package whose name contains any entry is shown in
     * the user's grid.
     */
    protected List<String> yourAppsStrings = new ArrayList<String>();
    protected List<String> ignoreYourAppsStrings = new ArrayList<String>();

    public static final boolean AnalyticsTrackersEnable = false;


    protected void prefillStrings()
    {
        boolean prefillData = true;
        try {
            // An empty string, or any throw while reading such as a null value, leaves prefillData
            // true, so the default is written.
            if(!AppPreferences.getInstance().getString("recommendedApp").isEmpty())
            {
                prefillData = false;
            }
        }catch (Throwable  ex){}

        if(prefillData)
        {
            // A JSON array of eight objects with package, icon and name keys; setupYourAppList
            // compares its package fields exactly.
            AppPreferences.getInstance().setString("recommendedApp", "[{\"package\":\"air.com.KalromSystems.BestAbsFitness\",\"icon\":\"air.com.KalromSystems.BestAbsFitness.png\",\"name\":\"Best Fitness\"},{\"package\":\"com.std.fitness.point\",\"icon\":\"com.std.fitness.point.png\",\"name\":\"Fitness Point\"},{\"package\":\"ru.adhocapp.gymapp\",\"icon\":\"ru.adhocapp.gymapp.png\",\"name\":\"Fitness Trainer GymApp\"},{\"package\":\"air.com.KalromSystems.BestButtFitness\",\"icon\":\"air.com.KalromSystems.BestButtFitness.png\",\"name\":\"Best Butt Fitness\"},{\"package\":\"com.myfitnesspal.android\",\"icon\":\"com.myfitnesspal.android.png\",\"name\":\"Calorie Counter - MyFitnessPal\"},{\"package\":\"fitness.fitprosport\",\"icon\":\"fitness.fitprosport.png\",\"name\":\"FitProSport\"},{\"package\":\"com.happydev.challenge\",\"icon\":\"com.happydev.challenge.png\",\"name\":\"30 Day Fitness Challenges\"},{\"package\":\"com.runtastic.android\",\"icon\":\"com.runtastic.android.png\",\"name\":\"Runtastic Running &amp; Fitness\"}]");
        }


    }

}
