/*
 * Puts files in the external Download directory and runs DownloadListFragment over them. It checks
 * that only the .mp4 files are listed and that a row plays its file, shares it through a chooser
 * and deletes it after confirmation. It also covers the toast when the list empties, the refresh
 * button and the back button.
 */
package big.joker.allvideo.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import big.joker.allvideo.R;
import big.joker.allvideo.util.ShareStrings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadListFragmentTest {
    /**
     * This is the folder the screen scans; the test's .mp4 files placed here show up as rows.
     */
    private final File downloads = new File(Environment.getExternalStorageDirectory(), "Download");

    private File put(String name) throws IOException {
        // The directory may not exist yet. An empty file is enough for the screen to list it.
        downloads.mkdirs();
        File file = new File(downloads, name);
        file.createNewFile();
        return file;
    }

    /** Runs the main looper until the scan has finished and the list shows count rows. */
    private ListView awaitList(DownloadListFragment screen, int count) throws InterruptedException {
        ListView list = screen.findViewById(R.id.list);
        long end = System.currentTimeMillis() + 10000;
        // Waits until the adapter exists, shows count rows and the list is visible, or until 10 s
        // pass. The list is returned either way, so a timeout shows up as a failed assertion
        // later.
        while ((list.getAdapter() == null || list.getAdapter().getCount() != count
                || list.getVisibility() != View.VISIBLE) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    /**
     * Rows are looked up by title because the list's order is not fixed. The missing-row error
     * makes a vanished file fail the test at once.
     */
    private View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.itemTitle)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void delete(ListView list, String title, int button) {
        row(list, title).findViewById(R.id.delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to delete this Video?", shadowOf(confirm).getMessage().toString());
        // The negative button keeps the file and the positive button deletes it.
        confirm.getButton(button).performClick();
        // Running the looper lets the deletion and the list refresh finish before the assertions
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheMp4FilesToPlayShareAndDelete() throws Exception {
        File first = put("first.mp4");
        File second = put("second.mp4");
        put("notes.txt");
        DownloadListFragment screen = Robolectric.setupActivity(DownloadListFragment.class);
        ListView list = awaitList(screen, 2);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.itemTitle)).getText().toString());
        }
        // The titles are sorted because the scan's order follows the file system.
        Collections.sort(titles);
        assertEquals("[first.mp4, second.mp4]", titles.toString());

        row(list, "first.mp4").findViewById(R.id.crd_Main).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(first), play.getData());
        assertEquals("video/mp4", play.getType());

        row(list, "second.mp4").findViewById(R.id.share).performClick();
        // The chooser is started through the application, so it is read from the application's
        // shadow, not the screen's.
        Intent chooser = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(second), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(screen.getString(R.string.app_name) + "\n" + ShareStrings.shareText,
                share.getStringExtra(Intent.EXTRA_TEXT));

        delete(list, "first.mp4", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists());
        delete(list, "first.mp4", DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        // Waits for the list to drop to one row before deleting the second file.
        list = awaitList(screen, 1);
        delete(list, "second.mp4", DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        // Deleting the last file is expected to produce this empty-list toast.
        assertEquals("No Video Found...", ShadowToast.getTextOfLatestToast());

        put("third.mp4");
        screen.findViewById(R.id.refreshButton).performClick();
        // row() throws if "third.mp4" was not picked up by the refresh.
        row(awaitList(screen, 1), "third.mp4");
        screen.findViewById(R.id.ivBack).performClick();
        // The back button is expected to finish the screen.
        assertTrue(screen.isFinishing());
    }
}
