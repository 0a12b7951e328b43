/*
 * Drives the launcher path end to end under Robolectric and prints what happens instead of
 * asserting it. It reads the permissions the splash requested, grants all of them, and advances
 * the main looper's fake clock. It then follows the first started intent that names a component
 * into a newly built activity and lists that screen's grid tile titles.
 */
package big.joker.allvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, run by the README's start command: does the launcher's part (launch the
 * splash, allow storage, let 3 s pass), then prints the screen that opened with its tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws ClassNotFoundException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // If the splash requested nothing, for example because storage is already granted, the
        // last request is null and this read throws NullPointerException.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        System.out.println("Asked for: " + String.join(", ", asked));
        splash.onRequestPermissionsResult(124, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Three seconds of fake time are needed because the splash's launch is delayed;
        // SplashScreenTest shows that it fires at 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent opened = shadowOf(splash).getNextStartedActivity();
        // Started intents are drained in order, and those without a component, such as the
        // implicit request-permissions intent, are skipped until an explicit launch appears.
        while (opened != null && opened.getComponent() == null) {
            opened = shadowOf(splash).getNextStartedActivity(); // the permission dialog
        }
        // The activity class is loaded by name from the intent, and the intent itself is passed
        // in, so whichever screen the splash chose opens with its extras; setup() runs create
        // through resume, so the grid exists.
        Activity main = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened)
                .setup().get();
        System.out.println("Opened: " + opened.getComponent().getClassName());
        GridView grid = main.findViewById(R.id.siteGrid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh tile for each position.
            TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.gridrtext1);
            System.out.println("  tile: " + title.getText());
        }
    }
}
