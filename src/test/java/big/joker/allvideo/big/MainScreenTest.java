/*
 * Checks the home grid's six tiles in order and where three of them lead, clicking with a real
 * adapter view each time. The Dailymotion case then builds the target screen from the recorded
 * intent and checks the URL its web view loads for the typed search.
 */
package big.joker.allvideo.big;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import big.joker.allvideo.Activity.DaillyActivity;
import big.joker.allvideo.Activity.FBdata;
import big.joker.allvideo.Activity.Video_start;
import big.joker.allvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Inflates the tile at the given position and clicks it with position as both position and id.
     * It then takes the next started intent off the shadow queue, so each call sees only the
     * launch its own click caused; it returns null if the click started nothing.
     */
    private Intent tap(Start_Activity_Big_Joker main, int position) {
        GridView grid = main.findViewById(R.id.siteGrid);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aTileOpensItsScreenAndTheSearchReachesDailymotion() {
        Start_Activity_Big_Joker main = Robolectric.setupActivity(Start_Activity_Big_Joker.class);
        GridView grid = main.findViewById(R.id.siteGrid);
        String[] names = {"Facebook", "Instagram", "Vimeo", "Dailymotion", "Tune PK", "Download"};
        // The count is checked first so that an extra tile, which the title loop would never
        // reach, still fails the test.
        assertEquals(names.length, grid.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.gridrtext1);
            assertEquals(names[i], title.getText().toString());
        }
        assertEquals(FBdata.class.getName(), tap(main, 0).getComponent().getClassName());
        assertEquals(Video_start.class.getName(), tap(main, 5).getComponent().getClassName());

        ((EditText) main.findViewById(R.id.searchField)).setText("funny cats");
        // The text has to be in the search field before the tap, because the URL asserted below
        // carries it.
        Intent dailymotion = tap(main, 3);
        assertEquals(DaillyActivity.class.getName(), dailymotion.getComponent().getClassName());
        // The screen is built with the tap's intent, so whatever the tap put into that intent
        // reaches the activity.
        DaillyActivity screen = Robolectric.buildActivity(DaillyActivity.class, dailymotion).setup().get();
        // The space in "funny cats" appears as '+' in the loaded URL, appended after the search
        // path.
        assertEquals("http://www.dailymotion.com/in/relevance/universal/search/funny+cats",
                shadowOf(screen.<android.webkit.WebView>findViewById(R.id.webView1)).getLastLoadedUrl());
    }
}
