package sk.talberel.recommendedapps.helpers;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application class, named in the manifest. It keeps the application context for the
 * classes that have none of their own.
 */
public class AndroidApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
