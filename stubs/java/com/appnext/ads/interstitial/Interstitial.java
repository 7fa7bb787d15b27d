// Stand-in for the Appnext SDK's interstitial (no ads are served here): a loaded ad, when shown,
// is opened and closed at once, so the app's own callbacks run.
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdOpened;

public class Interstitial {
    private OnAdOpened opened;
    private OnAdClosed closed;
    private OnAdError error;
    private boolean loaded;

    public Interstitial(Context context, String placementId) {
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
        opened = callback;
    }

    public void setOnAdClickedCallback(OnAdClicked callback) {
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        closed = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        error = callback;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        if (!loaded) {
            if (error != null) {
                error.adError("Ad not loaded");
            }
            return;
        }
        loaded = false;
        if (opened != null) {
            opened.adOpened();
        }
        if (closed != null) {
            closed.onAdClosed();
        }
    }
}
