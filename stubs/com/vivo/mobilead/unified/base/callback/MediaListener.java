// Stand-in for the vivo ad SDK (no registry serves it): hears a feed video's playback.
package com.vivo.mobilead.unified.base.callback;

public interface MediaListener {
    void onVideoStart();
}
