/*
 * Checks that each of Video_start's menu buttons starts its expected activity, and that HowToUse's
 * text mentions the download button.
 */
package big.joker.allvideo.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import big.joker.allvideo.Fragment.DownloadListFragment;
import big.joker.allvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoStartTest {

    @Test
    public void eachButtonOpensItsScreen() {
        Video_start menu = Robolectric.setupActivity(Video_start.class);
        int[] buttons = {R.id.myvideo, R.id.main_allvideo, R.id.main_fb, R.id.main_insta,
                R.id.main_dailymotion, R.id.main_vimeo, R.id.howuse};
        // screens[i] is paired with buttons[i]; the myvideo and main_allvideo buttons both open
        // DownloadListFragment.
        Class<?>[] screens = {DownloadListFragment.class, DownloadListFragment.class, FBdata.class,
                InstaActivity.class, DaillyActivity.class, VimActivity.class, HowToUse.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent from its own click.
            assertEquals(screens[i].getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void howToUseTellsHowToDownload() {
        HowToUse howTo = Robolectric.setupActivity(HowToUse.class);
        ViewGroup content = howTo.findViewById(android.R.id.content);
        // The layout's root view is expected to be a TextView holding the instructions.
        String shown = ((TextView) content.getChildAt(0)).getText().toString();
        assertTrue(shown.contains("download button"));
    }
}
