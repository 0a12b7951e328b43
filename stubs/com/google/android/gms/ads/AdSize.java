package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner sizes; g is the banner size that the screens ask for.
 */
public class AdSize {
    public static final AdSize g = new AdSize();
}
