/*
 * Builds a user message and shows it as a long Toast, as a dialog with up to three buttons, or not
 * at all. Callers chain setters, each returning the same Alert, and finish with Show; the type
 * starts at Config.DefaultAlertType, None, so without setType nothing appears. In dialog mode a
 * single click listener routes positive, negative and neutral presses to the ButtonListener's
 * onYes, onNo and onClose. Button captions are read from string resources when the Alert is
 * constructed.
 */
package sk.talberel.recommendedapps.comunication;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import sk.talberel.recommendedapps.R;
import sk.talberel.recommendedapps.helpers.AndroidApp;
import sk.talberel.recommendedapps.helpers.Helper;

public class Alert {

    private String message = "";
    private String title = "";

    public enum AlertType {
        None, Toast, Dialog
    }

    private AlertType alertType = Config.DefaultAlertType;

    /**
     * Default listener whose methods do nothing, so Show can call it without a null check.
     */
    private ButtonListener listener = new ButtonListener();
    private String titleYes = Helper.getString(R.string.yes);
    private String titleNo = Helper.getString(R.string.no);
    private String titleCancle = Helper.getString(R.string.ok);

    /**
     * By default only the neutral OK button appears; enableYesBtn and enableNoBtn add the positive
     * and negative buttons.
     */
    boolean yesBtn = false;
    boolean noBtn = false;
    boolean cancelBtn = true;

    public Alert() {

    }

    // Title
    public Alert setTitle(String title) {
        this.title = title;
        return this;
    }

    public Alert setTitle(int id) {
        title = Helper.getString(id);
        return this;
    }

    // Message
    public Alert setMessage(String message) {
        this.message = message;
        return this;
    }

    public Alert setMessage(int id) {
        message = Helper.getString(id);
        return this;
    }

    // Type
    public Alert setType(AlertType type) {
        this.alertType = type;
        return this;
    }

    // YES
    public Alert enableYesBtn() {
        yesBtn = true;
        return this;
    }

    // NO
    public Alert enableNoBtn() {
        noBtn = true;
        return this;
    }

    // Cancel
    public Alert disableCancelBtn() {
        cancelBtn = false;
        return this;
    }

    public Alert setButtonListener(ButtonListener listener) {
        this.listener = listener;
        return this;
    }

    // ----------------------------------------------------------------

    public void Show() {
        try {
            Context context = AndroidApp.getAppContext();

            // None has no case, so the switch does nothing for it.
            switch (alertType) {
                case Toast:
                    // A Toast shows only the message; the title is ignored.
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    break;

                case Dialog:
                    // One listener for all buttons, told apart by which button was pressed.
                    DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) listener.onYes();
                            else if (which == DialogInterface.BUTTON_NEGATIVE) listener.onNo();
                            else listener.onClose();
                        }
                    };
                    // The application context carries no activity theme, so it is wrapped with
                    // AppTheme to give the AppCompat dialog its theme attributes.
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme))
                            .setTitle(title)
                            .setMessage(message);
                    if (yesBtn) builder.setPositiveButton(titleYes, onClick);
                    if (noBtn) builder.setNegativeButton(titleNo, onClick);
                    if (cancelBtn) builder.setNeutralButton(titleCancle, onClick);
                    builder.show();
                    break;

            }
        } catch (Throwable e) {
            // Failures are logged rather than thrown, so Show returns normally even when nothing
            // appeared.
            Log.e("Alert", "show dialog error");
        }
    }

    /**
     * Callers subclass and override the methods they need; the methods are package-private, and as
     * an inner class each instance needs an enclosing Alert.
     */
    public class ButtonListener {
        void onYes() {
        }

        void onNo() {
        }

        void onClose() {
        }
    }

}
