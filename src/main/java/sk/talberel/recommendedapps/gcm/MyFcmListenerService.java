/*
 * Turns Firebase Cloud Messaging data pushes into system notifications, and later turns the push
 * content back into a dialog when the user opens it. onMessageReceived reads the "type", "message"
 * and "data" fields and passes them to sendNotification. AlarmReceiver also calls
 * sendNotification, for locally scheduled pushes. sendNotification picks a tap action by type,
 * builds the notification and posts it, either at once or after a large icon has been downloaded
 * in the background. checkPush reads the extras from an activity's intent and shows a dialog whose
 * OK button can open a URL.
 */
package sk.talberel.recommendedapps.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import sk.talberel.recommendedapps.R;
import sk.talberel.recommendedapps.activities.BaseActivity;
import sk.talberel.recommendedapps.comunication.ApiClient;
import sk.talberel.recommendedapps.helpers.AndroidApp;
import sk.talberel.recommendedapps.helpers.Helper;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";


    @Override
    public void onNewToken(String token) {
        // Firebase calls this whenever a registration token is issued or rotated, and each new
        // token is forwarded so the server can keep reaching this device.
        ApiClient.sendRegistrationToServer(token);
    }


    /**
     * Called when message is received.
     *
     * @param message Remote message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        // The raw Map makes every value an Object, so each field is cast back to String below.
        Map data = message.getData();
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Data: " + data);

        // A missing or non-numeric "type" makes parseInt throw, so type stays 0 and
        // sendNotification takes its default branch.
        int type = 0;
        try {
            type =  Integer.parseInt((String) data.get("type"));
        }
        catch (Throwable e) {}
        String msg = (String) data.get("message");
        Log.d(TAG, "From: " + data.get("type"));
        // sendNotification parses this string as JSON first, so invalid JSON in "data" means no
        // notification is posted.
        String data_js = (String) data.get("data");
        Log.d(TAG, "Message: " + msg);

        sendNotification(type, msg, data_js, this);
    }


    /**
     * Each extra that is absent or unparsable falls back on its own: type becomes 0 and data an
     * empty JSONObject, so OK then only closes the dialog.
     */
    public static void checkPush(Intent intent, final Context context) {
        try {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            int type = 0;
            try {
                type = Integer.parseInt(intent.getStringExtra("type"));
            }catch (Throwable e) {}


            JSONObject data = new JSONObject();
            try {
                String data_js = intent.getStringExtra("data");
                data = new JSONObject(data_js);
            }catch (Throwable e) {}

            // A dialog appears only for types 0, 1 and 2, and only when both title and message are
            // present; every other case returns silently.
            if (type == 0 || type == 1 || type == 2) {
                if (title != null && message != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // The anonymous listener can only capture effectively final locals, and data
                    // is reassigned above, so it is copied here.
                    final JSONObject finalData = data;
                    builder.setMessage(message)
                            .setTitle(title)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // A "url" entry makes OK open that URI in whatever app
                                        // handles ACTION_VIEW; any failure to start it is
                                        // swallowed.
                                        if (finalData.has("url")) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(finalData.getString("url")));
                                            context.startActivity(intent);
                                        }
                                    }catch (Throwable e) {}
                                }
                            });
                    // The dialog needs a context that can show windows, such as an Activity; if
                    // showing fails, the outer catch swallows it.
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
            }
        }catch(Throwable e) {}
    }



    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param message FCM message body received.
     */
    public static void sendNotification(int type, String message, String data, Context context) {
        // Any failure in the body ends the call without a notification rather than a crash, for
        // example invalid data JSON or a type 1 push without "url".
        try {
            JSONObject data_js = new JSONObject(data);
            PendingIntent pendingIntent = null;

            // get title
            String title = AndroidApp.getAppContext().getString(R.string.app_name);
            // A "title" in data overrides the app name; a missing key throws JSONException and the
            // app name is kept.
            try {
                title = data_js.getString("title");
            }catch (Throwable e) {}

            // different actions
            switch (type) {
                // Type 1 opens data's "url" directly. Request code 0 with FLAG_UPDATE_CURRENT
                // makes all type 1 notifications share one pending intent, and its URL becomes the
                // newest push's URL.
                case 1:
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.setData(Uri.parse(data_js.getString("url")));
                    pendingIntent = PendingIntent.getActivity(context, 0, intent1,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                case 2:
                    Intent intent2 = new Intent(context, BaseActivity.PushActivity);
                    // CLEAR_TOP reuses an existing instance of the activity and finishes those
                    // above it instead of stacking a new copy; FLAG_ONE_SHOT lets the pending
                    // intent fire only once.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(), intent2,
                            PendingIntent.FLAG_ONE_SHOT);
                    break;
                // Types 0 and any unknown value carry title and message, which checkPush needs
                // before it shows its dialog. Types 0 and 2 open the same activity, so each takes
                // a request code of its own: a shared one would hand back an earlier pending
                // intent with that push's extras.
                case 0:
                default:
                    Intent intent3 = new Intent(context, BaseActivity.PushActivity);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent3.putExtra("title", title);
                    intent3.putExtra("message", message);
                    pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(), intent3,
                            PendingIntent.FLAG_ONE_SHOT);
            }

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Builder and manager are final so the background task below can capture them and post
            // the notification once the icon arrives.
            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            try {
                // Inline base64 takes precedence over a URL. The base64 image is decoded here
                // synchronously; the URL is fetched on an AsyncTask.
                if (data_js.has("large_icon_base64")) {
                    Bitmap bitmap = Helper.decodeImage(data_js.getString("large_icon_base64"));
                    notificationBuilder.setLargeIcon(bitmap);
                } else if (data_js.has("large_icon_url")) {
                    // Because of the early return, the notification for this path is posted only
                    // from onPostExecute, after the download succeeds or fails.
                    AsyncTask<String, Void, Bitmap> asyncTask = new AsyncTask<String, Void, Bitmap>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected Bitmap doInBackground(String... params) {
                            Bitmap bitmap = null;
                            String imageUrl = params[0];
                            try {
                                URL url = new URL(imageUrl);
                                InputStream input = (InputStream) url.getContent();
                                bitmap = BitmapFactory.decodeStream(input);
                                input.close();
                                // The image is always scaled to 128x128 px whatever its aspect
                                // ratio. If decodeStream returned null, createScaledBitmap throws
                                // and the catch yields a null icon.
                                bitmap = Bitmap.createScaledBitmap(bitmap, 128, 128, false);
                            } catch (Exception e) {
                                try {
                                    // An exception with a null message makes this call throw
                                    // NullPointerException, so it is logged again with empty text.
                                    Log.e("Download image error", e.getMessage());
                                } catch (NullPointerException e1) {
                                    Log.e("Download image error", "");
                                }
                                bitmap = null;
                            }
                            return bitmap;
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            if (result != null) {
                                notificationBuilder.setLargeIcon(result);
                            }
                            Random random = new Random();
                            // The id is random in 0..9999, so successive pushes usually appear
                            // side by side instead of replacing each other.
                            notificationManager.notify(random.nextInt(10000), notificationBuilder.build());
                        }
                    };
                    asyncTask.execute(data_js.getString("large_icon_url"));
                    return;
                }
            } catch (Throwable e) {
            }
            // Both the no-icon path and the base64 path reach this line, as does a failure before
            // the task starts.
            Random random = new Random();
            notificationManager.notify(random.nextInt(10000), notificationBuilder.build());
        }catch (Throwable e) {}
    }

}
