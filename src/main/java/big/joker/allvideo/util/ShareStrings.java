package big.joker.allvideo.util;

/**
 * Text sent with a shared video, after the app's name.
 */
public class ShareStrings {
    /**
     * The share text is the app name, a newline, then this.
     */
    public static String shareText = "Downloaded with this app.";
}
