/*
 * Checks the splash's three permission outcomes under Robolectric: both storage permissions
 * granted on request, one of them denied, and both already granted before launch. Each test either
 * calls the result callback directly or grants through the application's shadow, then advances the
 * main looper's fake clock to observe the delayed launch. Started intents are read from the
 * activity shadow's queue, where the permission request shows up as an implicit intent ahead of
 * any screen launch.
 */
package big.joker.allvideo;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import big.joker.allvideo.big.Start_Activity_Big_Joker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Order matters here because the requested array is compared element by element: read first,
     * then write.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    @Test
    public void grantedStorageOpensTheMainScreenAfterThreeSeconds() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        ShadowActivity shadow = shadowOf(splash);
        assertArrayEquals(STORAGE, shadow.getLastRequestedPermission().requestedPermissions);
        // Dequeued now so that the later getNextStartedActivity returns the main-screen launch
        // rather than this request.
        shadow.getNextStartedActivity(); // the permission dialog

        splash.onRequestPermissionsResult(124, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Idling 2900 ms and then 100 ms pins the delay: nothing has started at 2.9 s, and the
        // launch appears at exactly 3.0 s; peek leaves the queue untouched for the check that
        // follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadow.peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Start_Activity_Big_Joker.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedStorageShowsTheToastAndCloses() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // Only the second result is denied, and that alone must trigger the toast and the finish.
        splash.onRequestPermissionsResult(124, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Five seconds is past the three-second launch delay, so the final null check shows that
        // the launch never comes, not just that it is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without Storage Permissions."));
        assertTrue(splash.isFinishing());
        // The only intent started is the permission request itself, recognised by its implicit
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void alreadyGrantedStorageAsksNothing() {
        // The permissions are granted before the activity is created, so its startup check finds
        // both already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // A null result means requestPermissions was never called.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Start_Activity_Big_Joker.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
