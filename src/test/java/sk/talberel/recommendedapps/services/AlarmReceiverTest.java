/*
 * Robolectric tests check the alarm that drives local pushes. It must be set for 09:40, as many
 * days ahead as the localPushFrequency preference says. With no stored value that is two days, and
 * a frequency of 0 sets no alarm. Each time the alarm fires it posts a push, the built-in one or
 * the stored one, and sets the next alarm.
 */
package sk.talberel.recommendedapps.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import sk.talberel.recommendedapps.Support;
import sk.talberel.recommendedapps.activities.MainActivity;
import sk.talberel.recommendedapps.helpers.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow records each alarm set through AlarmManager, so the tests can read back the next
     * trigger time.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void setUp() {
        // Clearing preferences makes each test start from the default frequency and with no stored
        // push data.
        Support.clearPreferences();
    }

    /** The days from today to the next alarm, which must be at 09:40. */
    private int daysAhead() {
        Calendar alarm = Calendar.getInstance();
        alarm.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
        assertEquals(9, alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(40, alarm.get(Calendar.MINUTE));
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 9);
        today.set(Calendar.MINUTE, 40);
        // Dividing by the milliseconds in a day and rounding absorbs leftover seconds and a
        // daylight-saving hour: 47 hours gives 1.96, which rounds to 2.
        return Math.round((alarm.getTimeInMillis() - today.getTimeInMillis()) / 86400000f);
    }

    @Test
    public void mainActivitySetsAlarmLocalPushFrequencyDaysAhead() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, daysAhead());

        AppPreferences.getInstance().setInt("localPushFrequency", 5);
        AlarmReceiver.setAlarm();
        assertEquals(5, daysAhead());

        AppPreferences.getInstance().setInt("localPushFrequency", 0);
        AlarmReceiver.setAlarm();
        // A frequency of 0 must leave no alarm pending, even though one was set just before.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void firedAlarmPostsStoredOrBuiltInPushAndSetsTheNext() {
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
        // With no stored push data, this firing posts the built-in fitness push.
        assertEquals(2, daysAhead());
        AppPreferences.getInstance().setString("localPushData", "{\"title\":\"Stored\",\"message\":\"Stored push\",\"type\":\"0\"}");
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));

        // Keying the notifications by title lets the checks pass whatever order the two were
        // posted in.
        Map<String, String> posted = new HashMap<>();
        for (Notification notification : Support.notifications()) {
            posted.put(notification.extras.getString(Notification.EXTRA_TITLE), notification.extras.getString(Notification.EXTRA_TEXT));
        }
        assertEquals("See the fitness apps picked for you.", posted.get("Fitness Apps"));
        assertEquals("Stored push", posted.get("Stored"));
    }
}
