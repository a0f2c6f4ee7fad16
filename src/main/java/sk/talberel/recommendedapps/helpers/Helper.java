/*
 * Static helpers built on the application context: a resource string and the device id, each
 * falling back to "" on failure, an installed-package check, and base64 image decoding.
 */
package sk.talberel.recommendedapps.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.Base64;

public class Helper {
    /**
     * Returns "" instead of throwing when the id is not a string resource or no context is
     * available; AlarmReceiver uses the result as a fallback default.
     */
    public static String getString(int id) {
        try {
            return AndroidApp.getAppContext().getString(id);
        }catch (Throwable e){}
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String getPhoneID() {
        try {
            // ANDROID_ID comes from the secure settings table.
            return Settings.Secure.getString(AndroidApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Throwable e) {}
        return "";
    }
    /**
     * The result is true exactly when the package manager can resolve packageName.
     */
    public static boolean appInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }
    public static Bitmap decodeImage(String encodedImageString){
        if (encodedImageString == null || encodedImageString.equals("")) return null;
        // Base64.DEFAULT accepts the standard alphabet with line breaks. Malformed input throws
        // IllegalArgumentException, which is not caught here. decodeByteArray returns null when
        // the bytes are not a recognised image.
        byte[] decodedBytes = Base64.decode(encodedImageString, Base64.DEFAULT);
        if (decodedBytes != null) {
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }
        return null;
    }
}
