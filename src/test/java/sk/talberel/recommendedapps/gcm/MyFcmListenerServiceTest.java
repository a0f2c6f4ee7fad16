/*
 * Robolectric tests of MyFcmListenerService: how a push's type and JSON data decide what its
 * notification opens, how a large icon is decoded or downloaded, what MainActivity does with a
 * push's extras, and how a new token is registered with the local server. Pushes are built with
 * RemoteMessage.Builder and handed straight to onMessageReceived, and posted notifications are
 * read from the shadowed NotificationManager.
 */
package sk.talberel.recommendedapps.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import sk.talberel.recommendedapps.Support;
import sk.talberel.recommendedapps.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {

    private ApiServer server;
    /**
     * JUnit makes a new test object per test, so each test gets its own created service.
     */
    private final MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();

    @After
    public void tearDown() {
        Support.stopServer(server);
    }

    /** Hands the service a push as Firebase Messaging does, and returns the notification it posts. */
    private Notification push(String type, String data) {
        // Only notifications that appear during this call count, so pushes posted earlier in the
        // same test do not; exactly one is expected.
        List<Notification> before = Support.notifications();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", type).addData("message", "Hello").addData("data", data).build());
        List<Notification> after = Support.notifications();
        after.removeAll(before);
        assertEquals(1, after.size());
        return after.get(0);
    }

    private Intent opens(Notification notification) {
        // The intent saved in the notification's content PendingIntent, which is what a tap would
        // start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachTypeOfPushPostsANotificationThatOpensItsTarget() {
        // Types 0 and 9 both open MainActivity, carrying the data's title and the push's message
        // as extras.
        for (String type : new String[] {"0", "9"}) {
            Intent opens = opens(push(type, "{\"title\":\"News " + type + "\"}"));
            assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
            assertEquals("News " + type, opens.getStringExtra("title"));
            assertEquals("Hello", opens.getStringExtra("message"));
        }
        // Type 1 opens the data's url with a view intent; type 2 opens MainActivity without a
        // title and shows the message as the notification text.
        Intent url = opens(push("1", "{\"url\":\"https://www.example.com/news\"}"));
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://www.example.com/news", url.getDataString());
        Notification notification = push("2", "{}");
        assertEquals(MainActivity.class.getName(), opens(notification).getComponent().getClassName());
        assertNull(opens(notification).getStringExtra("title"));
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void largeIconComesFromBase64OrIsDownloadedBeforePosting() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("stubs/files/header.png"));
        // A base64 icon is decoded within the call, so the notification already has its large
        // icon.
        assertNotNull(push("0", new JSONObject().put("large_icon_base64", Base64.encodeToString(png, Base64.DEFAULT)).toString()).getLargeIcon());

        server = Support.startServer();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", "0")
                .addData("message", "Icon").addData("data", "{\"large_icon_url\":\"" + server.url() + "header.png\"}").build());
        // With large_icon_url nothing new is posted during the call; the notification appears once
        // the download has finished on the looper, and both then carry a large icon.
        assertEquals(1, Support.notifications().size());
        Support.loopUntil(() -> Support.notifications().size() == 2);
        for (Notification notification : Support.notifications()) assertNotNull(notification.getLargeIcon());
    }

    @Test
    public void openedPushShowsDialogWhoseOkOpensTheUrl() {
        // Extras as a type 1 notification would carry them; MainActivity shows the message in a
        // dialog whose positive button opens the url.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("title", "News").putExtra("message", "Hello").putExtra("type", "1")
                .putExtra("data", "{\"url\":\"https://www.example.com/news\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hello", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click reaches the dialog's listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("https://www.example.com/news", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void newTokenIsRegisteredWithTheServer() throws Exception {
        server = Support.startServer();
        // ANDROID_ID is set so the registration carries a known identifier.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");

        service.onNewToken("token-1");
        // Registration is asynchronous, so the looper runs until the server has recorded the
        // device.
        Support.loopUntil(() -> !server.devices.isEmpty());

        JSONObject device = server.devices.get(0);
        assertEquals("token-1", device.getString("token"));
        assertEquals("device-1", device.getString("identifier"));
        // dev_type, ver and app are checked at the exact values the service sends, app being this
        // app's package.
        assertEquals(0, device.getInt("dev_type"));
        assertEquals(2, device.getInt("ver"));
        assertEquals("sk.talberel.fitness", device.getString("app"));
    }
}
