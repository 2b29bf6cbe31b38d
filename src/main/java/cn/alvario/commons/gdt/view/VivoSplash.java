/*
 * Shows a vivo splash ad from a React Native call and reports the result through one Callback. A
 * single VivoSplash object is built through getInstance and never started as an activity itself.
 * It holds the calling context, the ad slot, the app title and description, the callback and a
 * main-thread Handler. showVivoSplashAD saves these fields and starts InnerVivoSplashActivity.
 * That activity reads them from the static instance in onCreate, loads the ad and later reports
 * either dismissal or failure. getInstance must run before showVivoSplashAD, and both must run
 * before the inner activity is created, because the activity reads mInstance without a null check.
 */
package cn.alvario.commons.gdt.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import cn.alvario.commons.gdt.R;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.splash.SplashAdParams;
import com.vivo.mobilead.splash.VivoSplashAd;

/**
 * Description: vivo 开屏广告
 */
public class VivoSplash extends Activity {
    private static final String TAG = "VivoSplash";
    /**
     * A single shared instance. getInstance builds it on the first call only, so later context
     * arguments are ignored; a later callback replaces the old one once that has had its result.
     */
    private static VivoSplash mInstance;
    private Context mContext;
    /**
     * The slot of the last splash requested. A request for the same slot is skipped while this
     * value stays set.
     */
    private String mPosID;
    private String mAppTitle;
    private String mAppDesc;
    private Callback mOnResult;
    /**
     * A React Native Callback may be invoked only once. This flag is cleared in the constructor
     * and when getInstance hands on a new callback, and lets the dismiss and no-ad paths report at
     * most one result between them.
     */
    private boolean onResultCalled = true;
    /**
     * 主线程Handler，用于延迟跳转
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context must be an Activity. Its orientation is locked here, so it stays locked after
     * the splash closes.
     */
    private VivoSplash(Context context, Callback onResult) {
        this.mContext = context;
        this.mOnResult = onResult;
        this.onResultCalled = false;
        // 锁定屏幕方向
        Activity origin = (Activity) context;
        origin.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /**
     * If the previous callback has not been invoked yet, the new callback is dropped and the
     * pending one keeps its turn.
     */
    public static VivoSplash getInstance(Context context, Callback onResult) {
        if (mInstance == null) {
            mInstance = new VivoSplash(context, onResult);
        } else if (mInstance.onResultCalled) {
            mInstance.mOnResult = onResult;
            mInstance.onResultCalled = false;
        }
        return mInstance;
    }

    /**
     * 显示广告或者跳转
     * @param posID
     */
    public void showVivoSplashAD(String appTitle, String appDesc, String posID) {
        Log.i(TAG, "showVivoSplashAD");
        // Nothing in this class clears mPosID, so a repeated slot ID is skipped for as long as the
        // instance lives.
        if (mPosID != null && mPosID.equals(posID)) {
            Log.i(TAG, "======相同IAD无需创建新的======");
            return;
        }
        this.mPosID = posID;
        this.mAppTitle = appTitle;
        this.mAppDesc = appDesc;

        // 打开闪屏页
        Intent intent = new Intent(mContext, InnerVivoSplashActivity.class);
        // The fields above must be set before this call, because the new activity reads them from
        // mInstance while it is created.
        mContext.startActivity(intent);
    }

    /**
     * 开屏广告页
     */
    public static class InnerVivoSplashActivity extends Activity implements SplashAdListener {
        private static final String TAG = "VivoSplashActivity";

        protected SplashAdParams.Builder builder;
        private VivoSplashAd mVivoSplashAd;

        // 记录拉取广告的时间
        private long fetchSplashADTime = 0;
        // 若拉取广告失败，最少需要展示的时间
        private int minSplashTimeWhenNoAD = 2000;
        // 判断是否可以跳转至下一个Activity
        public boolean canJump = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // 闪屏广告配置参数初始化
            mVivoSplashAd = getSplashAD(mInstance.mAppTitle, mInstance.mAppDesc, mInstance.mPosID, this);

            // The outcome comes back asynchronously through the SplashAdListener methods of this
            // activity.
            mVivoSplashAd.loadAd();
        }

        /**
         * 获取开屏广告数据，以及设置相关监听
         *
         * @param posID    广告位
         * @param listener 开屏广告监听
         * @return
         */
        private VivoSplashAd getSplashAD(String appTitle, String appDesc, String posID, SplashAdListener listener) {
            // The fetch start time is stored so that onNoAD can pad the splash up to the minimum
            // display time.
            fetchSplashADTime = System.currentTimeMillis();

            // 闪屏广告配置参数初始化
            SplashAdParams.Builder builder = new SplashAdParams.Builder(posID);
            // 开屏超时时间
            builder.setFetchTimeout(3000);
            builder.setAppTitle(appTitle);
            builder.setAppDesc(appDesc);
            // 指定消息通道参数示例
            builder.setBackUrlInfo(new BackUrlInfo("", "Paidu"));
            // 指定开屏方向
            builder.setSplashOrientation(1);

            //build 返回一个SplashAdParams对象
            //在splash广告下方logo区域添加自定义布局
            builder.setSupportCustomView(true);
            builder.addCustomSplashBottomView(R.layout.layout_logo);

            // 开屏实例化
            mVivoSplashAd = new VivoSplashAd(this, listener, builder.build());

            return mVivoSplashAd;
        }

        @Override
        public void onADDismissed() {
            Log.i(TAG, "onADDismissed");
            // next only finishes the activity when it is already resumed; otherwise the finish is
            // deferred to onResume.
            next();

            // The dismiss result is reported straight away, even when finishing is still deferred
            // because the activity is paused.
            if (mInstance.mOnResult != null && !mInstance.onResultCalled) {
                mInstance.onResultCalled = true;
                WritableMap event = Arguments.createMap();
                event.putString("err", "onDismissed");
                mInstance.mOnResult.invoke(event);
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            // adError is used without a null check, both here and when it is serialized below.
            Log.i(TAG, "onNoAD: eCode=" + adError.getErrorCode() + ",eMsg=" + adError.getErrorMsg());

            // 构造错误消息
            final WritableMap event = Arguments.createMap();
            event.putString("err", "onFailToReceived");
            event.putString("msg", new Gson().toJson(adError));

            // 由于广告加载失败，所以需要延迟跳转
            long elapsedTime = System.currentTimeMillis() - fetchSplashADTime;
            // The shortfall to 2000 ms is waited out. For example, a failure after 500 ms waits
            // 1500 ms, and one after 2500 ms waits 0.
            long shouldDelayMills = elapsedTime > minSplashTimeWhenNoAD ? 0 : minSplashTimeWhenNoAD - elapsedTime;
            Log.i(TAG, "shouldDelayMills: " + shouldDelayMills);
            // The shared handler posts to the main looper, so closing the ad, finishing and
            // invoking the callback all happen on the UI thread.
            mInstance.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 释放资源
                    if (null != mVivoSplashAd) {
                        mVivoSplashAd.close();
                    }

                    // 跳转
                    toNextActivity();

                    // 回调RN
                    if (mInstance.mOnResult != null && !mInstance.onResultCalled) {
                        mInstance.onResultCalled = true;
                        mInstance.mOnResult.invoke(event);
                    }
                }
            }, shouldDelayMills);
        }

        @Override
        public void onADPresent() {
            Log.i(TAG, "onADPresent");
        }

        @Override
        public void onADClicked() {
            Log.i(TAG, "onADClicked");
        }

        /**
         * canJump works as a two-step latch. The first caller only arms it, and a second call, or
         * onResume seeing it armed, finishes the activity.
         */
        private void next() {
            if (canJump) {
                toNextActivity();
            } else {
                canJump = true;
            }
        }

        private void toNextActivity() {
            finish();
        }

        @Override
        protected void onPause() {
            super.onPause();
            // Cleared on pause so that a dismissal while in the background, for instance after an
            // ad click, only arms the latch.
            canJump = false;
        }

        @Override
        protected void onResume() {
            super.onResume();
            // If a dismissal armed the latch while paused, coming back finishes the activity.
            if (canJump) {
                next();
            }
            canJump = true;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // 开屏页面禁用返回键和Home键
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                // Returning true consumes the key, so Back cannot close the splash before the ad
                // finishes.
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }

}
