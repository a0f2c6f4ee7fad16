/*
 * Schedules and delivers a repeating local notification. setAlarm cancels any pending alarm and
 * sets a single one for 09:40 a stored number of days ahead. onReceive reschedules first, then
 * builds a notification from the stored push JSON, or from the bundled string resource, through
 * MyFcmListenerService.sendNotification. Each firing sets up the next, so one setAlarm call is
 * enough to start the chain.
 */
package sk.talberel.recommendedapps.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.json.JSONObject;

import sk.talberel.recommendedapps.R;
import sk.talberel.recommendedapps.gcm.MyFcmListenerService;
import sk.talberel.recommendedapps.helpers.AndroidApp;
import sk.talberel.recommendedapps.helpers.AppPreferences;
import sk.talberel.recommendedapps.helpers.Constants;
import sk.talberel.recommendedapps.helpers.Helper;

public class AlarmReceiver extends BroadcastReceiver {
    private static final int HOUR = 9;
    private static final int MINUTE = 40;
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Rescheduling comes before parsing, so bad stored JSON still leaves the next alarm in
            // place.
            setAlarm();
            String data_js = AppPreferences.getInstance().getString(Constants.LOCAL_PUSH_DATA, Helper.getString(R.string.push_data));
            JSONObject data = new JSONObject(data_js);
            String msg = data.getString("message");
            // getString coerces a numeric "type" to text before parseInt. A missing "message" or
            // "type" throws and skips the notification.
            MyFcmListenerService.sendNotification(Integer.parseInt(data.getString("type")), msg, data_js, AndroidApp.getAppContext());
            AppPreferences.getInstance().setBoolean("first", true);
        }catch(Throwable e) {}
    }

    public static void setAlarm() {
        try {
            Context context = AndroidApp.getAppContext();
            // The same request code and component every time, so this returns the same pending
            // intent, and cancel matches the alarm set earlier.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(broadcast);

            // Only hour and minute are set; seconds and milliseconds keep the current values, and
            // the date stays today even if 09:40 has passed.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            // hour
            cal.set(Calendar.HOUR_OF_DAY, HOUR);
            // minutes
            cal.set(Calendar.MINUTE, MINUTE);

            int frequency = AppPreferences.getInstance().getInt(Constants.LOCAL_PUSH_FREQUENCY, 2);
            if (frequency > 0)
                alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + frequency * 24L*60*60*1000, broadcast);
        }catch(Throwable e) {}
    }
}
