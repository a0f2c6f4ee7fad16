/*
 * Robolectric tests of SplashActivity: whether it fetches settings from the local server, how it
 * stores them in AppPreferences, and that it opens MainActivity and finishes in each case tested,
 * a failed request included. Preferences are emptied before each test and the server setting is
 * reset after.
 */
package sk.talberel.recommendedapps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import sk.talberel.recommendedapps.Support;
import sk.talberel.recommendedapps.helpers.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private ApiServer server;
    private final AppPreferences preferences = AppPreferences.getInstance();

    @Before
    public void setUp() {
        Support.clearPreferences();
    }

    @After
    public void tearDown() {
        Support.stopServer(server);
    }

    /**
     * Runs the looper until the splash starts another activity, then checks that it is
     * MainActivity and that the splash is finishing.
     */
    private Intent openedFrom(SplashActivity splash) throws InterruptedException {
        Intent next = Support.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void firstStartStoresServerSettingsUnderTheirNamesAndOpensMain() throws Exception {
        server = Support.startServer();
        // headerColor is taken out of the server's answer, so the stale #FF0000 must be
        // overwritten with an empty string rather than kept.
        server.apps.getJSONObject("sk.talberel.fitness").remove("headerColor");
        preferences.setString("headerColor", "#FF0000");

        openedFrom(Robolectric.buildActivity(SplashActivity.class).setup().get());

        assertEquals("[\"fitness\",\"workout\"]", preferences.getString("yourApp"));
        assertEquals(2, preferences.getInt("adFrequency_boot"));
        assertTrue(preferences.getString("localPushData").contains("New workouts"));
        assertEquals(server.url() + "banner.png", preferences.getString("customAdBannerImage"));
        assertTrue(preferences.getBoolean("displayAd"));
        assertEquals(3, preferences.getInt("localPushFrequency"));
        assertEquals("", preferences.getString("headerColor"));
        // lastUpdate is stamped with the current time once the fetch succeeds.
        assertTrue(System.currentTimeMillis() - preferences.getLong("lastUpdate") < 60000);
    }

    @Test
    public void withinADayOfLastUpdateOpensMainWithoutAsking() {
        // One hour ago, under a day, so no request is made.
        preferences.setLong("lastUpdate", System.currentTimeMillis() - 3600000);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // opened in onCreate itself, before any answer could come back
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedRequestStillOpensMain() throws Exception {
        openedFrom(Robolectric.buildActivity(SplashActivity.class).setup().get());

        // No server is started here; lastUpdate staying at 0 shows that a failed fetch records no
        // update time.
        assertEquals(0, preferences.getLong("lastUpdate"));
    }
}
