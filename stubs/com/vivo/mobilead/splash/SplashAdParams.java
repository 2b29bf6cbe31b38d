// Stand-in for the vivo ad SDK (no registry serves it): what a splash ad load asks for.
package com.vivo.mobilead.splash;

import com.vivo.mobilead.model.BackUrlInfo;

/**
 * Builder writes every setting into one SplashAdParams, which build returns; fields are
 * package-private so VivoSplashAd here can read positionId for its error message.
 */
public class SplashAdParams {
    final String positionId;
    int fetchTimeout;
    String appTitle;
    String appDesc;
    BackUrlInfo backUrlInfo;
    int splashOrientation;
    boolean supportCustomView;
    int customBottomViewId;

    private SplashAdParams(String positionId) {
        this.positionId = positionId;
    }

    public static class Builder {
        private final SplashAdParams params;

        public Builder(String positionId) {
            params = new SplashAdParams(positionId);
        }

        public Builder setFetchTimeout(int fetchTimeout) {
            params.fetchTimeout = fetchTimeout;
            return this;
        }

        public Builder setAppTitle(String appTitle) {
            params.appTitle = appTitle;
            return this;
        }

        public Builder setAppDesc(String appDesc) {
            params.appDesc = appDesc;
            return this;
        }

        public Builder setBackUrlInfo(BackUrlInfo backUrlInfo) {
            params.backUrlInfo = backUrlInfo;
            return this;
        }

        public Builder setSplashOrientation(int splashOrientation) {
            params.splashOrientation = splashOrientation;
            return this;
        }

        public Builder setSupportCustomView(boolean supportCustomView) {
            params.supportCustomView = supportCustomView;
            return this;
        }

        public Builder addCustomSplashBottomView(int layoutId) {
            params.customBottomViewId = layoutId;
            return this;
        }

        public SplashAdParams build() {
            return params;
        }
    }
}
