// Stand-in for the vivo ad SDK (no registry serves it): hears a feed ad load's answer.
package com.vivo.ad.nativead;

import com.vivo.ad.model.AdError;

public interface NativeAdListener {
    void onNoAD(AdError adError);
}
