package sk.talberel.recommendedapps;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import sk.talberel.recommendedapps.activities.MainActivity;
import sk.talberel.recommendedapps.activities.SplashActivity;

/**
 * The README's start, not a test: runs the app as a phone does, Robolectric being the phone and
 * the API server stand-in from stubs/ its server. The phone's installed launcher apps come from
 * -Dapps, as package=Label pairs separated by commas. It launches SplashActivity, runs the main
 * looper until MainActivity shows, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void start() throws Exception {
        ApiServer server = Support.startServer();
        try {
            for (String app : System.getProperty("apps", "").split(",")) {
                String[] parts = app.split("=", 2);
                if (parts.length == 2) Support.install(parts[0].trim(), parts[1].trim());
            }
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = Support.nextStarted(splash);
            System.out.println("SplashActivity opened " + next.getComponent().getClassName().replaceAll(".*\\.", "")
                    + " with the settings of " + server.url());

            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            RecyclerView yours = main.findViewById(R.id.gridView_your_apps);
            RecyclerView recommended = main.findViewById(R.id.gridView_recommended_apps);
            // the recommended list is loaded off the main thread, and its icons from the server
            ImageView headerImage = main.findViewById(R.id.imageButton);
            Support.loop(() -> recommended.getChildCount() > 0 && iconsLoaded(recommended) && headerImage.getDrawable() != null);

            View header = main.findViewById(R.id.headerImageLayout);
            System.out.println("Header: " + (header.getVisibility() != View.VISIBLE ? "hidden" : "shown, image "
                    + (headerImage.getDrawable() != null ? "loaded" : "none") + ", colour "
                    + String.format("#%06X", ((ColorDrawable) header.getBackground()).getColor() & 0xFFFFFF)));
            print("Your apps", yours);
            print("Recommended apps", recommended);
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("Dialog: " + (dialog != null && dialog.isShowing() ? "shown" : "none"));
        } finally {
            Support.stopServer(server);
        }
    }

    private static boolean hasIcon(RecyclerView grid, int tile) {
        return ((ImageView) grid.getChildAt(tile).findViewById(R.id.appIconView)).getDrawable() != null;
    }

    private static boolean iconsLoaded(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (!hasIcon(grid, i)) return false;
        }
        return true;
    }

    private static void print(String title, RecyclerView grid) {
        List<String> labels = Support.labels(grid);
        System.out.println(title + ": " + labels.size() + " tiles");
        for (int i = 0; i < labels.size(); i++) {
            System.out.println("  " + (i + 1) + ". " + labels.get(i) + (hasIcon(grid, i) ? " (icon)" : " (no icon)"));
        }
    }
}
