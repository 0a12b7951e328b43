/*
 * Tests FBdata and InstaActivity against a LocalSite. Each test serves a page and streams of known
 * lengths, loads the page and taps the button, waits for the result, then checks the listed labels
 * and sizes and the download enqueued by tapping the first row. It also checks the toast shown off
 * a video page and the one shown when a post has no video.
 */
package big.joker.allvideo.Activity;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import big.joker.allvideo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookInstagramTest {
    /**
     * JUnit builds one instance per test, so each test gets its own server on a free port, and
     * stop() closes it.
     */
    private final LocalSite site;

    public FacebookInstagramTest() throws Exception {
        site = new LocalSite();
    }

    @After
    public void stop() {
        site.stop();
    }

    /**
     * Loading the URL directly makes it the WebView's current URL, which is what the button's
     * handler reads.
     */
    private void openAndTap(Class<? extends FBdata> screenClass, String pageUrl) {
        FBdata screen = Robolectric.setupActivity(screenClass);
        WebView web = screen.findViewById(R.id.webView1);
        web.loadUrl(pageUrl);
        screen.findViewById(R.id.fab).performClick();
    }

    @Test
    public void facebookVideoPageListsHdAndSdAndDownloads() throws Exception {
        String hd = site.url("/hd.mp4"), sd = site.url("/sd.mp4");
        // The slashes are escaped as on a real page, so findSources' unescaping turns them back
        // into the server's URLs.
        site.page("/clip/videos/7/", "<html><head><title>Cat video</title></head><body><script>"
                + "var v={\"hd_src\":\"" + hd.replace("/", "\\/") + "\",\"sd_src\":\"" + sd.replace("/", "\\/")
                + "\"};</script></body></html>");
        // With 1536 and 1024 bytes, the expected sizes are "1.5 kB" and "1 kB".
        site.stream("/hd.mp4", 1536);
        site.stream("/sd.mp4", 1024);
        String page = site.url("/clip/videos/7/"); // the WebView's title here is its URL
        openAndTap(FBdata.class, page);
        // The expected file name is the page URL with ":" and "/" removed, followed by "HD.mp4",
        // because the first row is the one tapped.
        LocalSite.checkListAndDownload(LocalSite.awaitResult(), page, new String[]{"HD", "SD"},
                new String[]{"1.5 kB", "1 kB"}, hd, "httplocalhost" + site.server.getAddress().getPort() + "clipvideos7HD.mp4");
    }

    @Test
    public void instagramPostListsItsVideoAndDownloads() throws Exception {
        String video = site.url("/v.mp4");
        site.page("/reel/abc/", "<html><head><meta property=\"og:video\" content=\"" + video + "\"></head></html>");
        site.stream("/v.mp4", 2048);
        String page = site.url("/reel/abc/");
        openAndTap(InstaActivity.class, page);
        LocalSite.checkListAndDownload(LocalSite.awaitResult(), page, new String[]{"Video"},
                new String[]{"2 kB"}, video, "httplocalhost" + site.server.getAddress().getPort() + "reelabcVideo.mp4");
    }

    @Test
    public void offAVideoPageOrWithNoSourceTheScreensSayWhy() throws Exception {
        // No request is made here, because the URL has no "/videos/" and the toast appears before
        // any fetch.
        openAndTap(FBdata.class, "https://m.facebook.com/");
        assertEquals("please open video page", ShadowToast.getTextOfLatestToast());
        openAndTap(InstaActivity.class, "https://www.instagram.com/explore/");
        assertEquals("please open video page", ShadowToast.getTextOfLatestToast());

        // The page has no og:video tag, so addSource receives "" and adds nothing, and the empty
        // list produces the toast.
        site.page("/p/none/", "<html><head><title>No video</title></head></html>");
        openAndTap(InstaActivity.class, site.url("/p/none/"));
        LocalSite.awaitResult();
        assertEquals("could not fetch data of this video", ShadowToast.getTextOfLatestToast());
    }
}
