// Stand-in for the vivo ad SDK's video player (no registry serves it; there is no video here):
// start tells the media listener, on the main thread, that playback began; release stops that.
package com.vivo.mobilead.unified.base.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.callback.MediaListener;

public class NativeVideoView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaListener mediaListener;
    private final Runnable started = new Runnable() {
        @Override
        public void run() {
            if (mediaListener != null) {
                mediaListener.onVideoStart();
            }
        }
    };

    public NativeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        handler.post(started);
    }

    public void release() {
        handler.removeCallbacks(started);
        mediaListener = null;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }
}
