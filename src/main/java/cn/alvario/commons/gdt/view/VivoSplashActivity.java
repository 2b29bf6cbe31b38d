/*
 * Runs a vivo splash ad as its own activity and returns the outcome as an activity result.
 * onCreate reads the slot ID, title and description from the intent extras and starts loading the
 * ad, and the SDK answers through the SplashAdListener callbacks. A dismissal finishes the
 * activity when it is resumed, or once it resumes. A failure finishes it after a minimum display
 * time. Both paths go through toNextActivity, which sets RESULT_OK with a result string and a
 * message.
 */
package cn.alvario.commons.gdt.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import cn.alvario.commons.gdt.R;

import com.google.gson.Gson;
import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.splash.SplashAdParams;
import com.vivo.mobilead.splash.VivoSplashAd;

/**
 * Description: vivo闪屏广告活动页
 */
public class VivoSplashActivity extends Activity implements SplashAdListener {
    private static final String TAG = "VivoSplashActivity";

    private String mPosID;
    private String mAppTitle;
    private VivoSplashAd  mVivoSplashAd;
    private String mAppDesc;

    // 记录拉取广告的时间
    private long fetchSplashADTime = 0;
    // 若拉取广告失败，最少需要展示的时间
    private int minSplashTimeWhenNoAD = 2000;
    // 判断是否可以跳转至下一个Activity
    public boolean canJump = false;
    /**
     * 主线程Handler，用于延迟跳转
     */
    private Handler handler= new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 锁定屏幕方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // The extras are posID, appTitle and appDesc; a missing extra arrives here as null.
        mPosID = getIntent().getStringExtra("posID");// 首先获取广告位ID
        mAppTitle = getIntent().getStringExtra("appTitle");// 获取APP 标题
        mAppDesc = getIntent().getStringExtra("appDesc");// 获取APP 描述
        // 闪屏广告配置参数初始化
        mVivoSplashAd =  getSplashAD(mAppTitle, mAppDesc, mPosID, this);

        mVivoSplashAd.loadAd();
    }

    /**
     * 获取开屏广告数据，以及设置相关监听
     * @param appTitle APP 标题
     * @param appDesc APP 描述
     * @param posID 广告位
     * @param listener 开屏广告监听
     * @return
     */
    private VivoSplashAd getSplashAD(String appTitle, String appDesc, String posID, SplashAdListener listener) {
        // The start time is stored so that onNoAD can measure how long the splash has already
        // shown.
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
        Log.i(TAG, "onDismissed");
        // A dismissal carries an empty message. It finishes the activity immediately only if the
        // activity is resumed.
        next("onDismissed", "");
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(TAG, "onNoAD: eCode=" + adError.getErrorCode() + ",eMsg=" + adError.getErrorMsg());

        // 由于广告加载失败，所以需要延迟跳转
        long elapsedTime = System.currentTimeMillis() - fetchSplashADTime;
        // The display is padded to at least 2000 ms. For example, a failure 800 ms after the fetch
        // waits 1200 ms, and an elapsed time of exactly 2000 ms waits 0.
        long shouldDelayMills = elapsedTime > minSplashTimeWhenNoAD ? 0 : minSplashTimeWhenNoAD - elapsedTime;
        Log.i(TAG, "shouldDelayMills: " + shouldDelayMills);
        // The delayed task closes the ad and returns onFailToReceived with the error serialized to
        // JSON by Gson.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 释放资源
                if (null != mVivoSplashAd) {
                    mVivoSplashAd.close();
                }
                // 跳转
                toNextActivity("onFailToReceived", new Gson().toJson(adError));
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
     * 下个页面跳转
     * @param result 广告事件结果
     * @param msg 事件结果消息
     */
    private void next(String result, String msg){
        if(canJump) {
            toNextActivity(result, msg);
        }else {
            canJump = true;
        }
    }

    /**
     * 跳转至下个页面
     * @param result 广告事件结果
     * @param msg 事件结果消息
     */
    private void toNextActivity(String result, String msg){
        // Every exit uses RESULT_OK; the caller tells success from failure by the result extra,
        // not by the result code.
        final Intent data = new Intent();
        data.putExtra("result", result);
        data.putExtra("msg", msg);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing this on pause means a dismissal in the background only arms the latch, and the
        // finish waits for onResume.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A dismissal that arrived while paused is reported as onDismissed once the user returns.
        if(canJump){
            next("onDismissed","");
        }
        canJump = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 开屏页面禁用返回键和Home键
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Consuming Back keeps the splash on screen until the ad either dismisses or fails.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
