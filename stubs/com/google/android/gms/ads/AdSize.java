package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner sizes; SMART_BANNER is the banner size that the screens ask for.
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
