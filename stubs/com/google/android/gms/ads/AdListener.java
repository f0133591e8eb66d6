// Stand-in for the ad SDK's AdListener (ad services are not served here): the callbacks the app
// overrides, each doing nothing. The InterstitialAd stand-in never calls them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
