/*
 * Static ad unit ID strings; the splash interstitial reads splashAdUnitId.
 */
package big.joker.allvideo;

public class AdUnitIds {

    public static String splashAdUnitId = "YOUR_AD_UNIT_ID_1";

    public static String secondAdUnitId = "YOUR_AD_UNIT_ID_2";

    public static String thirdAdUnitId = "YOUR_AD_UNIT_ID_3";
}
