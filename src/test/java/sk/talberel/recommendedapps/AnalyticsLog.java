package sk.talberel.recommendedapps;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the events that the app logs through Firebase Analytics, which keeps them out of sight. */
@Implements(FirebaseAnalytics.class)
public class AnalyticsLog {

    public static final List<String> events = new ArrayList<>();

    @Implementation
    protected void logEvent(String name, Bundle params) {
        events.add(name + " " + params.getString("package", params.getString("link", "")));
    }
}
