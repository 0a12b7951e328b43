/*
 * Tests the DaillyActivity, TuneActivity and VimActivity screens. Each test serves a page or
 * config in that site's format, then checks the listed qualities and sizes and the download
 * enqueued from the first row. Other tests cover the toast or tutorial shown off a video page and
 * the message shown when a fetch fails. The Vimeo tests also start the HTTPS player server on port
 * 443, and a custom runner changes how org.apache.http classes are loaded.
 */
package big.joker.allvideo.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import big.joker.allvideo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(VideoSiteDownloadTest.Runner.class)
public class VideoSiteDownloadTest {

    /**
     * Lets VimActivity's DefaultHttpClient come from httpclient, not from android-all's older
     * copy, which fails over https in the sandbox.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // The sandbox does not acquire these classes, so they are loaded by the parent class
            // loader from the test classpath instead.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http.")
                    .doNotAcquireClass("org.apache.http.impl.client.DefaultHttpClient")
                    .build();
        }
    }

    private final LocalSite site;
    /**
     * Only the Vimeo tests start the player server; otherwise this stays null, which stop() checks
     * for.
     */
    private LocalSite player;

    public VideoSiteDownloadTest() throws Exception {
        site = new LocalSite();
    }

    @After
    public void stop() {
        site.stop();
        if (player != null) {
            player.stop();
        }
    }

    private void openAndTap(Class<? extends Activity> screenClass, String pageUrl) {
        Activity screen = Robolectric.setupActivity(screenClass);
        ((WebView) screen.findViewById(R.id.webView1)).loadUrl(pageUrl);
        screen.findViewById(R.id.fab).performClick();
    }

    /** Taps the download button while the page is still loading, which then finishes. */
    private void openAndTapWhileLoading(Class<? extends Activity> screenClass, String pageUrl) {
        Activity screen = Robolectric.setupActivity(screenClass);
        WebView webView = screen.findViewById(R.id.webView1);
        webView.loadUrl(pageUrl);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // These lines drive the client's page callbacks by hand around the tap. The tap therefore
        // lands after a page start and before that page's finish.
        client.onPageStarted(webView, pageUrl, null);
        screen.findViewById(R.id.fab).performClick();
        client.onPageFinished(webView, pageUrl);
    }

    /** The file name that the screens make of a local page's URL, the WebView's title here. */
    private String fileNameOf(String path, String quality) {
        // Worked example: with port 8080, the path "/video/42" and the quality "720p", this gives
        // "httplocalhost8080video42720p.mp4".
        return "httplocalhost" + site.server.getAddress().getPort() + path.replace("/", "") + quality + ".mp4";
    }

    @Test
    public void dailymotionVideoPageListsQualitiesAfterTheFirstAndDownloads() throws Exception {
        String hd = site.url("/720.mp4"), sd = site.url("/480.mp4");
        // Only "720" and "480" are expected in the list. The "auto" and "560" entries have only an
        // m3u8 stream and no video/mp4 one.
        site.page("/dailymotion.com/video/x7", "<html><body><script>var config = {\"metadata\":{\"qualities\":{"
                + "\"auto\":[{\"type\":\"application/x-mpegURL\",\"url\":\"" + site.url("/auto.m3u8") + "\"}],"
                + "\"720\":[{\"type\":\"application/x-mpegURL\",\"url\":\"" + site.url("/720.m3u8") + "\"},{\"type\":\"video/mp4\",\"url\":\"" + hd + "\"}],"
                + "\"560\":[{\"type\":\"application/x-mpegURL\",\"url\":\"" + site.url("/560.m3u8") + "\"}],"
                + "\"480\":[{\"type\":\"application/x-mpegURL\",\"url\":\"" + site.url("/480.m3u8") + "\"},{\"type\":\"video/mp4\",\"url\":\"" + sd + "\"}]"
                + "},\"title\":\"Cats\"}};</script></body></html>");
        // 1572864 bytes is 1.5 × 1048576, so the expected size is "1.5 MB"; 1536 bytes is expected
        // as "1.5 kB".
        site.stream("/720.mp4", 1572864);
        site.stream("/480.mp4", 1536);
        openAndTapWhileLoading(DaillyActivity.class, site.url("/dailymotion.com/video/x7"));
        LocalSite.checkListAndDownload(LocalSite.awaitResult(), site.url("/dailymotion.com/video/x7"),
                new String[]{"720", "480"}, new String[]{"1.5 MB", "1.5 kB"}, hd,
                fileNameOf("/dailymotion.com/video/x7", "720"));
    }

    @Test
    public void tuneVideoPageListsItsSourcesAndDownloads() throws Exception {
        String hd = site.url("/hd.mp4"), sd = site.url("/sd.mp4");
        site.page("/video/42", "<html><body><script>player.setup({\"sources\":[{\"label\":\"720p\",\"file\":\""
                + hd + "\"},{\"label\":\"360p\",\"file\":\"" + sd + "\"}],\"configurations\":{}});</script></body></html>");
        site.stream("/hd.mp4", 2048);
        site.stream("/sd.mp4", 1024);
        openAndTap(TuneActivity.class, site.url("/video/42"));
        LocalSite.checkListAndDownload(LocalSite.awaitResult(), site.url("/video/42"),
                new String[]{"720p", "360p"}, new String[]{"2 kB", "1 kB"}, hd, fileNameOf("/video/42", "720p"));
    }

    @Test
    public void vimeoVideoPageListsTheConfigFilesAndDownloads() throws Exception {
        String hd = site.url("/v720.mp4");
        player = LocalSite.vimeoPlayer();
        player.page("/video/76979871/config", "{\"video\":{\"title\":\"Night sky\"},\"request\":{\"files\":"
                + "{\"progressive\":[{\"quality\":\"720p\",\"url\":\"" + hd + "\"},{\"quality\":\"360p\",\"url\":\""
                + site.url("/v360.mp4") + "\"}]}}}");
        site.stream("/v720.mp4", 3072);
        site.stream("/v360.mp4", 1024);
        openAndTapWhileLoading(VimActivity.class, "https://vimeo.com/76979871");
        LocalSite.checkListAndDownload(LocalSite.awaitResult(), "Night sky", new String[]{"720p", "360p"},
                new String[]{"3 kB", "1 kB"}, hd, "Night_sky720p.mp4");
    }

    @Test
    public void offAVideoPageTheScreensSayWhy() {
        openAndTap(DaillyActivity.class, "http://www.dailymotion.com/");
        assertEquals("please open video page", ShadowToast.getTextOfLatestToast());
        openAndTap(TuneActivity.class, "https://tune.pk/");
        assertEquals("please open video page", ShadowToast.getTextOfLatestToast());

        // Both the site's home page and a search page are expected to show the tutorial dialog
        // instead of a toast.
        for (String page : new String[]{"https://vimeo.com/", "https://vimeo.com/search/page:2?q=cats"}) {
            openAndTap(VimActivity.class, page);
            Dialog tutorial = ShadowDialog.getLatestDialog();
            assertEquals("Click on video title to open video page and then press download button",
                    ((TextView) tutorial.findViewById(R.id.tuttitle)).getText().toString());
        }
    }

    @Test
    public void aFailedFetchShowsTheScreensToast() throws Exception {
        // No context is registered for the "/gone" paths, so the server answers with 404 and the
        // fetch fails.
        openAndTap(DaillyActivity.class, site.url("/dailymotion.com/video/gone"));
        LocalSite.awaitResult();
        assertEquals("could not fetch data of this video", ShadowToast.getTextOfLatestToast());
        openAndTap(TuneActivity.class, site.url("/video/gone"));
        LocalSite.awaitResult();
        assertEquals("could not fetch data of this video", ShadowToast.getTextOfLatestToast());

        // The player server runs but serves no config for this video, so VimActivity's request
        // fails and it shows its own message.
        player = LocalSite.vimeoPlayer();
        openAndTap(VimActivity.class, "https://vimeo.com/404");
        LocalSite.awaitResult();
        assertEquals("Check your Internet connection", ShadowToast.getTextOfLatestToast());
    }
}
