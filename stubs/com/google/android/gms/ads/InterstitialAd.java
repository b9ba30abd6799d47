// Stand-in for the Google Mobile Ads interstitial, which is not served here: loaded once asked,
// and closed as soon as it is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Closes at once here; in the library, onAdClosed follows the user dismissing the ad.
     */
    public void show() {
        Log.d("InterstitialAd", "shown");
        loaded = false;
        adListener.onAdClosed();
    }
}
