// Stand-in for the vivo ad SDK (no registry serves it). There is no ad server here, so a load
// answers through the listener's onNoAD, naming the position id asked for.
package com.vivo.mobilead.nativead;

import android.app.Activity;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;

public class VivoNativeAd {
    private final NativeAdParams params;
    private final NativeAdListener listener;

    public VivoNativeAd(Activity activity, NativeAdParams params, NativeAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        listener.onNoAD(new AdError(40218, "no ad for position " + params.positionId));
    }
}
