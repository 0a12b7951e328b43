package big.joker.allvideo.Activity;

import java.io.IOException;

import org.jsoup.nodes.Document;

/**
 * Instagram screen: FBdata's flow, with the post's og:video stream as its one source.
 */
public class InstaActivity extends FBdata {

    @Override
    String homeUrl() {
        return "https://www.instagram.com/";
    }

    @Override
    boolean isVideoPage(String url) {
        // Only posts and reels count; profile and explore pages get "please open video page".
        return url.contains("/p/") || url.contains("/reel/");
    }

    @Override
    void findSources(Document page) throws IOException {
        // attr gives "" when the tag is missing, which addSource ignores.
        addSource("Video", page.select("meta[property=og:video]").attr("content"));
    }
}
