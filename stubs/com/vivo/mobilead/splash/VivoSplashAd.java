// Stand-in for the vivo ad SDK (no registry serves it). There is no ad server here, so a load
// answers through the listener's onNoAD, naming the position id asked for; a closed ad tells
// nothing more.
package com.vivo.mobilead.splash;

import android.app.Activity;

import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;

public class VivoSplashAd {
    private final SplashAdParams params;
    private SplashAdListener listener;

    public VivoSplashAd(Activity activity, SplashAdListener listener, SplashAdParams params) {
        this.listener = listener;
        this.params = params;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onNoAD(new AdError(40218, "no ad for position " + params.positionId));
        }
    }

    public void close() {
        listener = null;
    }
}
