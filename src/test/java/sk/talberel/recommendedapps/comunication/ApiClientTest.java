/*
 * Robolectric tests of ApiClient.post against the local server, of the envelope check in
 * ApiResponseHandler.onSuccess, and of Alert showing nothing, a Toast or a dialog. One handler
 * records each callback into calls in order, so a test can compare the whole sequence at once.
 */
package sk.talberel.recommendedapps.comunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import sk.talberel.recommendedapps.Support;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * The failure alert's text, shown as a Toast because the handler is built with that alert
     * type.
     */
    private static final String SERVER_ERROR = "Could not reach the server. Please try again later.";

    private ApiServer server;
    private final List<String> calls = new ArrayList<>();

    /** Records where the envelope went; its failure alert is a Toast. */
    private final ApiResponseHandler handler = new ApiResponseHandler(Alert.AlertType.Toast) {
        @Override
        public void requestSuccess(String statusCode, String message, JSONObject data) {
            // Records the status code and whether data holds recommendedApp, which the app-data
            // answer carries.
            calls.add("success " + statusCode + " " + data.has("recommendedApp"));
        }

        @Override
        public void requestError(String statusCode, String message, JSONObject data) {
            calls.add("error " + statusCode);
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    };

    @After
    public void tearDown() {
        Support.stopServer(server);
    }

    @Test
    public void okAndErrorAnswersReachTheirCallbacks() throws Exception {
        server = Support.startServer();

        // Each post ends with onFinish after its success or error callback, so the looper runs
        // until the first finish before the second call, then until four entries.
        ApiClient.post("app-data", new JSONObject(), handler);
        Support.loopUntil(() -> calls.contains("finish"));
        ApiClient.post("no-such-call", new JSONObject(), handler);
        Support.loopUntil(() -> calls.size() == 4);

        assertEquals("[success 200 true, finish, error 404, finish]", calls.toString());
        // An error answer goes to requestError without the failure alert.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void otherStatusAndMalformedEnvelopeShowTheFailureAlert() {
        // onSuccess is fed raw bodies with no network: a status that is not ok, and an ok envelope
        // without data, each show the failure alert and reach no callback.
        handler.onSuccess("{\"status\":\"pending\",\"status_code\":\"200\",\"message\":\"\",\"data\":{}}");
        assertEquals(SERVER_ERROR, ShadowToast.getTextOfLatestToast());
        // reset clears the recorded toast so the second case is checked on its own.
        ShadowToast.reset();

        handler.onSuccess("{\"status\":\"ok\",\"status_code\":\"200\",\"message\":\"\"}");
        assertEquals(SERVER_ERROR, ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void withoutNetworkWarnsAndStillSends() throws Exception {
        server = Support.startServer();
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the client report no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // This post names its alert type; the warning appears at once, yet the request is still
        // sent and the server records one device.
        ApiClient.post("register-device", new JSONObject().put("token", "t"), handler, Alert.AlertType.Toast);

        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        Support.loopUntil(() -> calls.contains("finish"));
        assertEquals(1, server.devices.size());
    }

    @Test
    public void alertShowsNothingAToastOrADialogByItsType() {
        // An Alert whose type is never set shows neither a Toast nor a dialog.
        new Alert().setMessage("quiet").Show();
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        new Alert().setType(Alert.AlertType.Toast).setMessage("toast").Show();
        assertEquals("toast", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        List<String> pressed = new ArrayList<>();
        Alert alert = new Alert().setType(Alert.AlertType.Dialog).setTitle("Title").setMessage("Question").enableYesBtn();
        // ButtonListener is an inner class of Alert, so it is created through the alert instance;
        // only onYes is overridden.
        alert.setButtonListener(alert.new ButtonListener() {
            @Override
            void onYes() {
                pressed.add("yes");
            }
        }).Show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Question", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Yes is enabled and No is not, so the negative button is hidden while the neutral one
        // reads OK.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers the button click through the main looper, so it is idled before the
        // listener's effect is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[yes]", pressed.toString());

        // Enabling No shows the negative button, and disabling the cancel button hides the neutral
        // one.
        new Alert().setType(Alert.AlertType.Dialog).enableNoBtn().disableCancelBtn().Show();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(((AlertDialog) second).getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertFalse(((AlertDialog) second).getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
    }
}
