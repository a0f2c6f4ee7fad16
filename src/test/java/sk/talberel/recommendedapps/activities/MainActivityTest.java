/*
 * Robolectric tests of MainActivity's two app grids, its tap-to-launch overlay, back handling,
 * header and banner. Each test starts from empty preferences and an empty analytics record, seeds
 * the AppPreferences keys the activity reads, installs launcher apps into Robolectric's package
 * manager, then builds the activity and runs the main looper until a grid holds the expected
 * number of tiles. The local API server from stubs/ runs only in the tests that load images from
 * it. Delayed steps are reached by moving the looper's clock rather than by waiting.
 */
package sk.talberel.recommendedapps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apiserver.ApiServer;
import sk.talberel.recommendedapps.AnalyticsLog;
import sk.talberel.recommendedapps.R;
import sk.talberel.recommendedapps.Support;
import sk.talberel.recommendedapps.helpers.AppPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsLog.class)
public class MainActivityTest {

    /**
     * Null unless a test starts the server; stopServer accepts null and still points the server
     * setting back at an unreachable address.
     */
    private ApiServer server;
    /**
     * One shared instance whose values outlive each test, which is why setUp empties it.
     */
    private final AppPreferences preferences = AppPreferences.getInstance();

    @Before
    public void setUp() {
        Support.clearPreferences();
        // The list is static and filled across tests, so each test clears it to see only its own
        // events.
        AnalyticsLog.events.clear();
    }

    @After
    public void tearDown() {
        Support.stopServer(server);
    }

    /**
     * setup drives the activity through create, start and resume with a plain intent carrying no
     * extras.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Waits until the grid shows exactly tiles children; loopUntil fails the test after about 500
     * looper runs 20 ms apart, so a grid that settles on another count fails rather than hangs.
     */
    private RecyclerView grid(MainActivity main, int id, int tiles) throws InterruptedException {
        RecyclerView grid = main.findViewById(id);
        Support.loopUntil(() -> grid.getChildCount() == tiles);
        return grid;
    }

    /**
     * idleFor moves the main looper's clock forward and runs every task due within that span, so
     * posted delays fire without real waiting.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startLogsOpenApp() {
        start();

        // The trailing space is AnalyticsLog's empty fallback, because open_app carries neither a
        // package nor a link parameter.
        assertEquals(Collections.singletonList("open_app "), AnalyticsLog.events);
    }

    @Test
    public void yourAppsMatchEntriesAndRecommendedPackagesLessIgnoredMostUsedFirst() throws Exception {
        // Entries of yourApp select installed packages whose name contains them, and an ignoredApp
        // entry drops a match, so com.fitness.ads is left out; a recommended package shows only on
        // an exact match, so com.picked.pro and com.other.game never appear.
        preferences.setString("yourApp", "[\"fitness\",\"workout\"]");
        preferences.setString("ignoredApp", "[\"ads\"]");
        preferences.setString("recommendedApp", "[{\"package\":\"com.picked\",\"name\":\"Picked\",\"icon\":\"p.png\"}]");
        // usageList maps a package to its launch count; Zeta Fitness with 2 comes first, and the
        // unused rest follow as Alpha, Beta, Picked.
        preferences.setString("usageList", "{\"com.zeta.fitness\":2}");
        Support.install("com.zeta.fitness", "Zeta Fitness");
        Support.install("com.beta.workout", "Beta Workout");
        Support.install("com.alpha.workout", "Alpha Workout");
        Support.install("com.picked", "Picked");
        Support.install("com.picked.pro", "Picked Pro");
        Support.install("com.fitness.ads", "Ads Fitness");
        Support.install("com.other.game", "Other Game");

        RecyclerView yours = grid(start(), R.id.gridView_your_apps, 4);

        // this app's own package (sk.talberel.fitness) contains "fitness" but is left out too
        assertEquals(Arrays.asList("Zeta Fitness", "Alpha Workout", "Beta Workout", "Picked"), Support.labels(yours));
        // Installed apps take their icon from the package manager, so it is present without any
        // server.
        ImageView icon = yours.getChildAt(0).findViewById(R.id.appIconView);
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void recommendedAppsLeaveOutInstalledAndLoadIconsFromServer() throws Exception {
        server = Support.startServer();
        // The recommended list is copied from the server's own record for this app, so each icon
        // name resolves against the running server.
        preferences.setString("recommendedApp", server.apps.getJSONObject("sk.talberel.fitness").getJSONArray("recommendedApp").toString());
        // GymApp is installed, so its entry drops out and two tiles remain.
        Support.install("ru.adhocapp.gymapp", "GymApp");

        RecyclerView recommended = grid(start(), R.id.gridView_recommended_apps, 2);
        ImageView icon = recommended.getChildAt(0).findViewById(R.id.appIconView);
        // Icons load asynchronously from the server, so the looper runs until the first one
        // arrives.
        Support.loopUntil(() -> icon.getDrawable() != null);

        assertEquals(Arrays.asList("Fitness Point", "FitProSport"), Support.labels(recommended));
    }

    @Test
    public void firstStartShowsBuiltInRecommendedList() throws Exception {
        // With no stored recommendedApp the grid shows a built-in list of eight, Best Fitness
        // first, and the your-apps grid still gets an adapter.
        RecyclerView recommended = grid(start(), R.id.gridView_recommended_apps, 8);

        assertEquals("Best Fitness", Support.labels(recommended).get(0));
        assertNotNull(((RecyclerView) recommended.getRootView().findViewById(R.id.gridView_your_apps)).getAdapter());
    }

    @Test
    public void tapShowsOverlayThenLaunchesAfterTwoSecondsAndCounts() throws Exception {
        preferences.setString("yourApp", "[\"workout\"]");
        preferences.setString("usageList", "{\"com.alpha.workout\":4}");
        Support.install("com.alpha.workout", "Alpha Workout");
        MainActivity main = start();
        View opening = main.findViewById(R.id.opening);

        // A tap only shows the overlay; the launch waits two seconds, so nothing has started at
        // 1900 ms and the app starts at 2000 ms, raising its count from 4 to 5; the overlay is
        // gone 500 ms later.
        grid(main, R.id.gridView_your_apps, 1).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, opening.getVisibility());
        advance(1900);
        assertNull(shadowOf(main).getNextStartedActivity());
        advance(100);

        assertEquals("com.alpha.workout", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("{\"com.alpha.workout\":5}", preferences.getString("usageList"));
        advance(500);
        assertEquals(View.GONE, opening.getVisibility());
    }

    @Test
    public void tapOnAppNotInstalledOpensStorePageAndLogsBoth() throws Exception {
        preferences.setString("recommendedApp", "[{\"package\":\"com.missing\",\"name\":\"Missing\",\"icon\":\"m.png\"}]");
        MainActivity main = start();

        // After the same two-second wait, a package that is not installed opens its store page
        // instead.
        grid(main, R.id.gridView_recommended_apps, 1).getChildAt(0).performClick();
        advance(2000);

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.missing", store.getDataString());
        // Both the tap and the store fallback are logged with the package, after open_app from
        // start.
        assertEquals(Arrays.asList("open_app ", "click_open_app com.missing", "click_open_store com.missing"), AnalyticsLog.events);
    }

    @Test
    public void backAndBackButtonCancelThePendingLaunch() throws Exception {
        preferences.setString("yourApp", "[\"workout\"]");
        Support.install("com.alpha.workout", "Alpha Workout");
        MainActivity main = start();
        View tile = grid(main, R.id.gridView_your_apps, 1).getChildAt(0);
        View opening = main.findViewById(R.id.opening);

        // Back, by key and by the on-screen button, hides the overlay and cancels the launch;
        // advancing 3000 ms, past the 2000 ms delay, still starts nothing.
        tile.performClick();
        main.onBackPressed();
        assertEquals(View.GONE, opening.getVisibility());
        tile.performClick();
        main.findViewById(R.id.back_btn).performClick();
        assertEquals(View.GONE, opening.getVisibility());
        advance(3000);

        assertNull(shadowOf(main).getNextStartedActivity());
        // While the overlay shows, back is consumed and the activity stays open; usageList stays
        // empty because no launch was counted.
        assertFalse(main.isFinishing());
        assertEquals("", preferences.getString("usageList"));
    }

    @Test
    public void backWithoutOverlayAndCloseIconLeave() {
        MainActivity main = start();
        // With no overlay, back finishes the activity, and closeIconClick does the same on a fresh
        // one.
        main.onBackPressed();
        assertTrue(main.isFinishing());

        MainActivity other = start();
        other.closeIconClick(null);
        assertTrue(other.isFinishing());
    }

    @Test
    public void headerHiddenWhenDisplayHeaderIsFalse() {
        preferences.setBoolean("displayHeader", false);

        assertEquals(View.GONE, start().findViewById(R.id.headerImageLayout).getVisibility());
    }

    @Test
    public void headerImageLoadsAndColourPaintsLayout() throws Exception {
        server = Support.startServer();
        // The image comes from the running server; #102030 is parsed to the opaque colour
        // 0xFF102030 for the layout background.
        preferences.setString("headerImageLink", server.url() + "header.png");
        preferences.setString("headerColor", "#102030");

        MainActivity main = start();
        ImageView image = main.findViewById(R.id.imageButton);
        Support.loopUntil(() -> image.getDrawable() != null);

        View header = main.findViewById(R.id.headerImageLayout);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(0xFF102030, ((ColorDrawable) header.getBackground()).getColor());
    }

    @Test
    public void headerTapOpensWebOrAppLinkOnlyWhenHeaderAdIsOn() throws Exception {
        MainActivity main = start();
        // Preferences change after start, so headerClicked reads them at tap time; the link is
        // ignored while displayHeaderAd is off.
        preferences.setString("headerAdLink", "https://www.example.com/offer");
        main.headerClicked(null);
        assertNull(shadowOf(main).getNextStartedActivity());

        preferences.setBoolean("displayHeaderAd", true);
        main.headerClicked(null);
        assertEquals("https://www.example.com/offer", shadowOf(main).getNextStartedActivity().getDataString());

        preferences.setString("headerAdLink", "app://com.missing");
        main.headerClicked(null);
        assertEquals("market://details?id=com.missing", shadowOf(main).getNextStartedActivity().getDataString());

        Support.install("com.alpha.workout", "Alpha Workout");
        preferences.setString("headerAdLink", "app://com.alpha.workout");
        main.headerClicked(null);
        assertEquals("com.alpha.workout", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void customAdBannerTapOpensItsUrlAndLogs() {
        preferences.setString("customAdBannerUrl", "https://www.example.com/banner");
        MainActivity main = start();

        // The banner's tap opens customAdBannerUrl and logs it as the link parameter of
        // click_custom_add.
        main.findViewById(R.id.customAdView).performClick();

        assertEquals("https://www.example.com/banner", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(AnalyticsLog.events.contains("click_custom_add https://www.example.com/banner"));
    }
}
