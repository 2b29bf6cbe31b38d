/*
 * Shows vivo native feed ads inside a frame and keeps that frame laid out correctly. Construction
 * inflates a base layout, then initView clears it, requests an ad through the vivo SDK and records
 * whether Wi-Fi is connected. The ad response comes back through the caller's NativeAdListener,
 * and the caller then picks one of the show* methods. Each show method inflates a container, fills
 * it from the response, appends it to this frame and registers it with the response. closeNative
 * and onDetachedFromWindow tear down the shared state: the child views, the stored video view and
 * the pending relayout runnable.
 */
package cn.alvario.commons.gdt.view;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvario.commons.gdt.R;

import com.squareup.picasso.Picasso;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

/**
 * Description: vivo 信息流展示类
 */
public class VivoNativeExpress extends FrameLayout {
    // 视频播放视图
    private NativeVideoView mVideoView;
    // vivo sdk 原生广告实例
    private VivoNativeAd mVivoNativeAd;
    /**
     * When true, the large- and multi-image ads pass the install button to registerView as well as
     * the container.
     */
    private boolean isRegister = true;
    /**
     * Set once in initView from the Wi-Fi state at that moment; showVideo reads it to decide
     * whether to start playback.
     */
    private boolean isAutoPlay = false;
    /**
     * The most recent relayout task posted by requestLayout, kept so that it can be cancelled
     * before a new one is posted or when the ad is closed.
     */
    private Runnable mLayoutRunnable;
    /**
     * Must be an Activity, because initView casts it when building the SDK ad object.
     */
    private Context mContext;

    public VivoNativeExpress(Context context, String posId, NativeAdListener listener) {
        this(context, null, posId, listener);
    }

    public VivoNativeExpress(Context context, AttributeSet attrs, String posId, NativeAdListener listener) {
        this(context, attrs, 0, posId, listener);
    }

    /**
     * The ad request starts during construction, so the listener should be ready to receive a
     * response before this constructor returns.
     */
    public VivoNativeExpress(Context context, AttributeSet attrs, int defStyleAttr, String posId, NativeAdListener listener) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        inflate(mContext, R.layout.layout_banner, this);
        // closeNative runs inside initView, so the base layout inflated just above is removed
        // again before the ad request is made.
        initView(posId, listener);
    }

    //初始化显示控件
    private void initView(String posId, NativeAdListener listener) {
        //展示前，先关闭已经加载的广告
        closeNative();
        NativeAdParams.Builder builder = new NativeAdParams.Builder(posId);
        // Throws ClassCastException if the context is not an Activity, for example an application
        // context.
        mVivoNativeAd = new VivoNativeAd((Activity) mContext, builder.build(), listener);
        // 加载广告
        mVivoNativeAd.loadAd();
        // 判断网络情况，设定视频播放模式
        isAutoPlay = getVideoAutoPlay(mContext);
    }

    // 移除广告窗口
    public void closeNative() {
        // Clears every child, including any ad added earlier by a show method.
        removeAllViews();
        if (null != mVideoView) {
            // Only the video view from the latest showVideo call is stored, so an earlier one is
            // not released here.
            mVideoView.release();
        }
        if (null != mLayoutRunnable) {
            // Stops a pending relayout from measuring a frame that has just been emptied.
            removeCallbacks(mLayoutRunnable);
        }
    }

    /**
     * 显示无图模式广告
     *
     * @param response 广告元素
     */
    public void showNoneImageAd(NativeResponse response) {
        // Because no parent is given, the root's layout_* attributes are dropped, and addView then
        // applies this FrameLayout's default params.
        VivoNativeAdContainer adView = (VivoNativeAdContainer) LayoutInflater.from(mContext).inflate(R.layout.layout_stream_no_image, null);
        ImageView ivIcon = adView.findViewById(R.id.iv_icon);
        TextView tvTitle = adView.findViewById(R.id.tv_title);
        TextView tvDesc = adView.findViewById(R.id.tv_desc);

        //设置数据
        tvTitle.setText(response.getTitle());
        tvDesc.setText(response.getDesc());

        // Picasso loads the icon asynchronously, so the view may show briefly without it.
        Picasso.with(mContext).load(response.getIconUrl()).into(ivIcon);
        // 展示logo和行业
        renderAdLogoAndTag(adView, response);

        // addView appends, so an earlier ad stays on screen unless closeNative was called first.
        addView(adView);

        // 注册广告
        response.registerView(adView, null, null);

    }

    /**
     * 显示小图模式广告
     *
     * @param response 广告元素
     */
    public void showTinyImageAd(NativeResponse response) {
        // getImgUrl() must hold at least one URL; only the first is shown.
        VivoNativeAdContainer adView = (VivoNativeAdContainer) LayoutInflater.from(mContext).inflate(R.layout.layout_stream_tiny_image, null);
        ImageView ivImage = adView.findViewById(R.id.iv_image);
        TextView tvTitle = adView.findViewById(R.id.tv_title);

        //设置数据
        Picasso.with(mContext).load(response.getImgUrl().get(0)).into(ivImage);
        tvTitle.setText(response.getTitle());
        // 展示logo和行业
        renderAdLogoAndTag(adView, response);
        addView(adView);
        // 注册广告
        response.registerView(adView, null, null);
    }

    /**
     * 显示视频广告
     * @param response 广告元素
     */
    public void showVideo(NativeResponse response, MediaListener listener) {
        VivoNativeAdContainer adView = (VivoNativeAdContainer) LayoutInflater.from(mContext).inflate(R.layout.layout_stream_video, null);
        // Stored in a field so that closeNative can release it later; a second showVideo call
        // overwrites the reference.
        mVideoView = adView.findViewById(R.id.nvv_video);
        Button btnInstall = adView.findViewById(R.id.btn_install);
        TextView tvTitle = adView.findViewById(R.id.tv_title);

        //设置数据
        tvTitle.setText(response.getTitle());
        // 展示logo和行业
        renderAdLogoAndTag(adView, response);
        // The container is attached before registration, in the same order as the other show
        // methods.
        addView(adView);
        // 注册广告
        response.registerView(adView, null, btnInstall, mVideoView);

        // Wifi环境自动播放，否则手动触发
        if (isAutoPlay) {
            // Playback starts automatically only on Wi-Fi as it was when this view was built;
            // otherwise it waits for the user to start it.
            mVideoView.start();
        }
        // 为视频设置媒体监听器实现相关监听事件
        mVideoView.setMediaListener(listener);
    }

    /**
     * 显示大图模式广告
     *
     * @param response 广告元素
     */
    public void showLargeImageAd(final NativeResponse response) {
        final VivoNativeAdContainer adView = (VivoNativeAdContainer) LayoutInflater.from(mContext).inflate(R.layout.layout_stream_large_image, null);

        final ImageView ivImage = adView.findViewById(R.id.iv_image);
        ImageView ivIcon = adView.findViewById(R.id.iv_icon);
        LinearLayout llAppInfo = adView.findViewById(R.id.ll_app_info);
        TextView tvAppTitle = adView.findViewById(R.id.tv_app_title);
        Button btnInstall = adView.findViewById(R.id.btn_install);
        TextView tvTitle = adView.findViewById(R.id.tv_title);

        // The measured width is 0 until the first layout pass, so sizing waits for global layout
        // and then removes the listener so that it runs only once.
        adView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; older versions need the
                // deprecated method of the same purpose.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    adView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                int width = response.getImgDimensions()[0];
                int height = response.getImgDimensions()[1];

                // Keeps the image's aspect ratio at the measured width. For example, a 720 px wide
                // view and a 1280×720 image give round(720/1280×720) = 405 px tall. A zero width
                // in the dimensions would make the height undefined.
                int imgHeight = Math.round(((float) ivImage.getMeasuredWidth() / width) * height);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivImage.getLayoutParams();
                layoutParams.height = imgHeight;
                ivImage.setLayoutParams(layoutParams);

                // 加载视图到ImageView
                Picasso.with(mContext).load(response.getImgUrl().get(0)).noFade().into(ivImage);
            }
        });

        // 显示相关视图
        if (!TextUtils.isEmpty(response.getIconUrl())) {
            Picasso.with(mContext).load(response.getIconUrl()).into(ivIcon);
        }

        // Type 1 shows only the plain title and hides the app-info row. Every other type shows the
        // title in the app row instead.
        if (response.getAdType() == 1) {
            //广告类型1只显示title
            llAppInfo.setVisibility(View.GONE);
            tvTitle.setText(response.getTitle());
        } else {
            tvTitle.setVisibility(View.GONE);
            tvAppTitle.setText(response.getTitle());
            if (response.getAdType() == 8 ){
                //广告类型8无按钮
                btnInstall.setVisibility(View.GONE);
            }else {
                // The button's background follows the app's install status from the response.
                setButton(btnInstall, response);
            }
        }

        renderAdLogoAndTag(adView, response);
        addView(adView);

        // 注册广告
        if (isRegister) {
            // Passing the button as well lets the SDK react to taps on it, not only on the
            // container.
            response.registerView(adView, null, btnInstall);
        } else {
            response.registerView(adView, null, null);
        }
    }

    /**
     * 显示多图模式广告
     *
     * @param response 广告元素
     */
    public void showMultiImageAd(final NativeResponse response) {

        // Three equal tiles in one row, sized after layout in the same way as the large-image ad.
        final VivoNativeAdContainer adView = (VivoNativeAdContainer) LayoutInflater.from(mContext).inflate(R.layout.layout_stream_multi_image, null);

        final LinearLayout llMultiImage = adView.findViewById(R.id.ll_multi_image);

        final ImageView ivImage = adView.findViewById(R.id.iv_image);
        final ImageView ivImage1 = adView.findViewById(R.id.iv_image1);
        final ImageView ivImage2 = adView.findViewById(R.id.iv_image2);

        LinearLayout llAppInfo = adView.findViewById(R.id.ll_app_info);
        TextView tvAppTitle = adView.findViewById(R.id.tv_app_title);
        Button btnInstall = adView.findViewById(R.id.btn_install);

        adView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    adView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Each tile gets a third of the row width left after 2 dp are subtracted for the
                // gaps. At density 3 with a 1082 px row: (1082 − 6) / 3 = 358 px per tile.
                int width = response.getImgDimensions()[0];
                int height = response.getImgDimensions()[1];

                // 测量图片展示视图的高宽
                int containerWidth = (llMultiImage.getMeasuredWidth() - dp2px(mContext, 2f)) / 3;
                // Tile height keeps the reported image ratio. A 228×150 image at 358 px wide gives
                // round(358/228×150) = 236 px.
                int imgHeight = Math.round(((float) containerWidth / width) * height);

                // All three tiles share one width and height, so the row stays even whatever the
                // individual images are.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
                layoutParams.width = containerWidth;
                layoutParams.height = imgHeight;
                ivImage.setLayoutParams(layoutParams);

                layoutParams = (LinearLayout.LayoutParams) ivImage1.getLayoutParams();
                layoutParams.width = containerWidth;
                layoutParams.height = imgHeight;
                ivImage1.setLayoutParams(layoutParams);

                layoutParams = (LinearLayout.LayoutParams) ivImage2.getLayoutParams();
                layoutParams.width = containerWidth;
                layoutParams.height = imgHeight;
                ivImage2.setLayoutParams(layoutParams);

                // 图片加载
                Picasso.with(mContext).load(response.getImgUrl().get(0)).noFade().into(ivImage);
                // getImgUrl() must hold at least three URLs, or get(1) or get(2) throws.
                Picasso.with(mContext).load(response.getImgUrl().get(1)).noFade().into(ivImage1);
                Picasso.with(mContext).load(response.getImgUrl().get(2)).noFade().into(ivImage2);
            }
        });

        // 广告标题、按钮
        if (response.getAdType() == 1) {
            //广告类型1不显示应用信息
            llAppInfo.setVisibility(View.GONE);
        } else {
            tvAppTitle.setText(response.getTitle());
            if (response.getAdType() == 8 ){
                //广告类型8无按钮
                btnInstall.setVisibility(View.GONE);
            }else {
                setButton(btnInstall, response);
            }
        }

        renderAdLogoAndTag(adView, response);

        addView(adView);

        // 注册广告
        if (isRegister) {
            response.registerView(adView, null, btnInstall);
        } else {
            response.registerView(adView, null, null);
        }
    }

    // dp 转成 px
    public static int dp2px(Context context, float dpValue) {
        // The cast truncates. For example, 2 dp at density 2.75 is 5.5 and becomes 5 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * 按钮资源设置
     *
     * @param btnInstall 按钮容器
     * @param response   广告元素
     */
    private void setButton(Button btnInstall, NativeResponse response) {
        // Only the background changes here; the button's text comes from the layout.
        int appStatus = response.getAPPStatus();
        switch (appStatus) {
            // 0-安装; 1-打开; 其他-跳转详情页
            case 0://安装
                btnInstall.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_install_btn));
                break;
            case 1:// 打开
                btnInstall.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_open_btn));
                break;
            case 2:// 跳转详情页
                btnInstall.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_detail_btn));
                break;
            // Any status other than 0 or 1 falls back to the same detail background as status 2.
            default:
                btnInstall.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_detail_btn));
                break;
        }
    }

    /**
     * 展示广告logo或标记文字
     * @param adView 广告视图
     * @param response 广告元素
     */
    private void renderAdLogoAndTag(View adView, NativeResponse response) {
        // Exactly one of the two mark views stays visible. The choices, in order, are a bitmap
        // logo, then a downloaded logo, then a text mark.
        ImageView ivAdMarkLogo = adView.findViewById(R.id.iv_ad_mark_logo);
        TextView tvAdMarkText = adView.findViewById(R.id.tv_ad_mark_text);
        if (response.getAdLogo() != null) {
            // 优先从bitmap渲染logo图片
            ivAdMarkLogo.setVisibility(View.VISIBLE);
            tvAdMarkText.setVisibility(View.GONE);
            ivAdMarkLogo.setImageBitmap(response.getAdLogo());
        } else if (!TextUtils.isEmpty(response.getAdMarkUrl())) {
            // 从路径下载后渲染logo图片
            ivAdMarkLogo.setVisibility(View.VISIBLE);
            tvAdMarkText.setVisibility(View.GONE);
            Picasso.with(mContext).load(response.getAdMarkUrl()).into(ivAdMarkLogo);
        } else {
            // 优先从adMarkText渲染行业，默认为“广告”文字
            String adMarkText = !TextUtils.isEmpty(response.getAdMarkText()) ? response.getAdMarkText() : !TextUtils.isEmpty(response.getAdTag()) ? response.getAdTag() : "广告";
            // The text comes from the mark text first, then the ad tag, then the fixed default.
            tvAdMarkText.setVisibility(View.VISIBLE);
            ivAdMarkLogo.setVisibility(View.GONE);
            tvAdMarkText.setText(adMarkText);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the video and cancels any queued relayout before the view leaves the window.
        closeNative();
        super.onDetachedFromWindow();
    }

    @Override
    public void requestLayout() {
        // After the normal request, a pass is posted that measures and lays out this frame at its
        // current bounds. Children resized here therefore get laid out even if no parent layout
        // pass reaches this view.
        super.requestLayout();
        if (null != mLayoutRunnable) {
            removeCallbacks(mLayoutRunnable);
        }
        // Only the newest posted pass is kept; earlier ones are removed first, so a burst of
        // requests gives a single relayout.
        post(mLayoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Both specs are EXACTLY at the current size, so the frame's own size stays the
                // same and only its children are re-measured.
                measure(View.MeasureSpec.makeMeasureSpec(getWidth(),
                        View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(getHeight(),
                                View.MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        });
    }

    // 获取网络状态，Wifi连接时返回true
    public static boolean getVideoAutoPlay(final Context context) {

        // Looks only at the Wi-Fi network and is true only when it is connected. Mobile data and a
        // missing network both give false.
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }
}
