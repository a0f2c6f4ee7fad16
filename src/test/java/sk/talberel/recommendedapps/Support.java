package sk.talberel.recommendedapps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import apiserver.ApiServer;
import sk.talberel.recommendedapps.helpers.AppPreferences;

/** What the tests and the start share: the API server stand-in, the phone's apps and its main looper. */
public final class Support {

    private static final String NO_SERVER = "http://127.0.0.1:9/";

    /** Starts the stand-in from stubs/ and points Config at it. */
    public static ApiServer startServer() throws Exception {
        ApiServer server = new ApiServer(new File("stubs"));
        System.setProperty("recommendedapps.server", server.url());
        return server;
    }

    public static void stopServer(ApiServer server) {
        System.setProperty("recommendedapps.server", NO_SERVER);
        if (server != null) server.stop();
    }

    /** Installs a launcher app into Robolectric's package manager. */
    public static void install(String packageName, String label) throws Exception {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    /** Empties the app's preferences, which AppPreferences keeps from test to test. */
    public static void clearPreferences() {
        AppPreferences.getInstance().getAppSharedPreferences().edit().clear().commit();
    }

    /** Runs the main looper, as the phone does, until done holds (10 s at most); false if it never did. */
    public static boolean loop(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    public static void loopUntil(BooleanSupplier done) throws InterruptedException {
        if (!loop(done)) fail("timed out");
    }

    /** Runs the main looper until the activity starts another one, and returns that one's intent. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        loopUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The notifications that the app has posted. */
    public static List<Notification> notifications() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The labels of a grid's tiles, in order. */
    public static List<String> labels(RecyclerView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.appNameView)).getText().toString());
        }
        return labels;
    }
}
