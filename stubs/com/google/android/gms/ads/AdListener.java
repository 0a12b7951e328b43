package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: the app's screens override these callbacks, and the
 * stand-in never calls them, since it never has an ad.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
