/*
 * Drives the VivoNativeExpress feed view under Robolectric, feeding it a hand-made NativeResponse
 * (Ad) that records what the view registers, then reading the inflated ad layout back by resource
 * id. Each test builds a fresh view through express(), which makes it the activity's content. The
 * VivoNativeAd used here answers every load at once with onNoAD, so noAds gains one error per view
 * built. Tests call idle() before reading measured sizes or play counts, since that work waits on
 * the main looper. videoStarts counts the Runnable passed to showVideo across a whole test.
 */
package cn.alvario.commons.gdt.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvario.commons.gdt.R;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VivoNativeExpressTest {
    /**
     * One set-up Activity per test; each express() call replaces its content, so an earlier feed
     * view leaves the window.
     */
    private Activity activity;
    /**
     * Gets the listener's errors through the method reference in express(); with the VivoNativeAd
     * here, every express() call adds exactly one entry.
     */
    private final List<AdError> noAds = new ArrayList<>();
    /**
     * A field rather than a local because the lambdas given to showVideo must change it.
     */
    private int videoStarts;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it has a window in which
        // views attach and get measured.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void setWifi(boolean connected) {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // The last two arguments are isAvailable and isConnected, so false leaves wifi available
        // but disconnected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** A feed view shown in the activity, as an app lays it out. */
    private VivoNativeExpress express(String posId) {
        // The listener is noAds::add, so a failed load's AdError lands in noAds without further
        // code.
        VivoNativeExpress express = new VivoNativeExpress(activity, posId, noAds::add);
        // Attaching to the window is what the measure-based tests and the detach check in the
        // close test rely on.
        activity.setContentView(express);
        return express;
    }

    private static void idle() {
        // Runs every task already queued on the paused main looper, such as layout passes and
        // posted video starts, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if it is
        // absent.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int background(View view) {
        // getCreatedFromResId gives the drawable resource the background came from, so tests
        // compare R.drawable ids instead of pixels.
        return shadowOf(view.findViewById(R.id.btn_install).getBackground()).getCreatedFromResId();
    }

    private View noneImageAd(Ad ad) {
        // A new view per call, so one Ad can be shown again after its fields change.
        VivoNativeExpress express = express("feed");
        express.showNoneImageAd(ad);
        // Child 0 is the inflated ad layout, the view the tests expect to be registered as the
        // container.
        return express.getChildAt(0);
    }

    /** The mark shows as the logo image when text is null, else as that text. */
    private static void assertMark(View adView, String text) {
        // Exactly one of the logo and the text is visible, never both.
        assertEquals(text == null ? View.VISIBLE : View.GONE, adView.findViewById(R.id.iv_ad_mark_logo).getVisibility());
        assertEquals(text == null ? View.GONE : View.VISIBLE, adView.findViewById(R.id.tv_ad_mark_text).getVisibility());
        if (text != null) {
            assertEquals(text, text(adView, R.id.tv_ad_mark_text));
        }
    }

    @Test
    public void loadAsksForThePositionAndTheListenerHearsTheAnswer() {
        // No assignment needed: building the view alone triggers the load and its error.
        express("feed-42");

        assertEquals(1, noAds.size());
        // The error message names the position id, which proves the id passed in reaches the ad
        // request.
        assertTrue(noAds.get(0).getErrorMsg().contains("feed-42"));
    }

    @Test
    public void noneImageAdShowsTitleDescriptionAndMarkAndRegistersTheContainer() {
        // A new Ad has adType 0, appStatus 0 and null mark fields; only the tag is set here.
        Ad ad = new Ad();
        ad.adTag = "游戏";

        View adView = noneImageAd(ad);

        assertSame(adView, ad.container);
        // This layout registers only the container, with no separate click view.
        assertNull(ad.clickView);
        assertEquals("标题", text(adView, R.id.tv_title));
        assertEquals("描述", text(adView, R.id.tv_desc));
        // With no logo, URL or mark text, the tag becomes the mark.
        assertEquals("游戏", text(adView, R.id.tv_ad_mark_text));
    }

    @Test
    public void tinyImageAdShowsTitleAndMarkAndRegistersTheContainer() {
        VivoNativeExpress express = express("feed");
        Ad ad = new Ad();

        express.showTinyImageAd(ad);

        View adView = express.getChildAt(0);
        assertSame(adView, ad.container);
        assertEquals("标题", text(adView, R.id.tv_title));
        // With no logo, URL, text or tag set, the mark falls back to the default text.
        assertEquals("广告", text(adView, R.id.tv_ad_mark_text));
    }

    @Test
    public void videoAdRegistersItsViewsAndPlaysByItselfOnlyOnWifi() {
        // Wifi is set before the view exists, since the check whether to play happens when the
        // video is shown.
        setWifi(true);
        VivoNativeExpress express = express("feed");
        Ad ad = new Ad();

        express.showVideo(ad, () -> videoStarts++);
        // The player posts its start, so the count only changes after idle().
        idle();

        View adView = express.getChildAt(0);
        assertSame(adView, ad.container);
        assertSame(adView.findViewById(R.id.btn_install), ad.clickView);
        assertSame(adView.findViewById(R.id.nvv_video), ad.videoView);
        assertEquals("标题", text(adView, R.id.tv_title));
        // Exactly one start: the first view, on wifi.
        assertEquals(1, videoStarts);

        setWifi(false);
        express("feed").showVideo(new Ad(), () -> videoStarts++);
        idle();
        // With wifi disconnected the second view's video does not start itself, so the count stays
        // at 1.
        assertEquals(1, videoStarts);
    }

    @Test
    public void largeImageAdScalesTheImageToItsWidthAndRegistersTheButton() {
        VivoNativeExpress express = express("feed");
        Ad ad = new Ad();
        // adType 2 shows the app-info line together with the button, unlike 1 and 8 in the next
        // test.
        ad.adType = 2;

        express.showLargeImageAd(ad);
        // Lets the layout pass measure the image before its height is derived from the width.
        idle();

        View adView = express.getChildAt(0);
        ImageView image = adView.findViewById(R.id.iv_image);
        assertTrue(image.getMeasuredWidth() > 0);
        // Height keeps the 1280x720 ratio from getImgDimensions: a measured width of 1080 gives
        // round(1080 / 1280 * 720) = round(607.5) = 608.
        assertEquals(Math.round(image.getMeasuredWidth() / 1280f * 720), image.getLayoutParams().height);
        // The title moves into tv_app_title, so the plain title line is hidden.
        assertEquals(View.GONE, adView.findViewById(R.id.tv_title).getVisibility());
        assertEquals("标题", text(adView, R.id.tv_app_title));
        // appStatus 0 gives the install background.
        assertEquals(R.drawable.bg_install_btn, background(adView));
        assertSame(adView.findViewById(R.id.btn_install), ad.clickView);
    }

    @Test
    public void largeImageAdTypeDecidesTheLinesAndStatusTheButton() {
        Ad ad = new Ad();
        ad.adType = 1;
        VivoNativeExpress express = express("feed");
        express.showLargeImageAd(ad);
        View adView = express.getChildAt(0);
        // adType 1 hides app info and uses the plain title line.
        assertEquals(View.GONE, adView.findViewById(R.id.ll_app_info).getVisibility());
        assertEquals("标题", text(adView, R.id.tv_title));

        ad.adType = 8;
        express = express("feed");
        express.showLargeImageAd(ad);
        adView = express.getChildAt(0);
        assertEquals(View.VISIBLE, adView.findViewById(R.id.ll_app_info).getVisibility());
        // adType 8 shows app info but hides the button entirely.
        assertEquals(View.GONE, adView.findViewById(R.id.btn_install).getVisibility());

        // The same Ad is reused; type 2 again so the button shows and only its background varies
        // with status.
        ad.adType = 2;
        // Indexed by status: 0 install, 1 open, 2 and 3 both detail.
        int[] backgrounds = {R.drawable.bg_install_btn, R.drawable.bg_open_btn, R.drawable.bg_detail_btn, R.drawable.bg_detail_btn};
        for (int status = 0; status < backgrounds.length; status++) {
            ad.appStatus = status;
            express = express("feed");
            express.showLargeImageAd(ad);
            // The message names the status that failed.
            assertEquals("status " + status, backgrounds[status], background(express.getChildAt(0)));
        }
    }

    @Test
    public void multiImageAdSizesThreeImagesAcrossTheRow() {
        VivoNativeExpress express = express("feed");
        Ad ad = new Ad();
        // Status 1, so the open background is expected.
        ad.appStatus = 1;

        express.showMultiImageAd(ad);
        idle();

        View adView = express.getChildAt(0);
        int row = adView.findViewById(R.id.ll_multi_image).getMeasuredWidth();
        // Three images share the row less 2dp of gaps: a 1000px row with dp2px giving 2 yields
        // (1000 - 2) / 3 = 332 in integer division, and a height of round(332 / 1280 * 720) =
        // round(186.75) = 187.
        int width = (row - VivoNativeExpress.dp2px(activity, 2f)) / 3;
        assertTrue(width > 0);
        for (int id : new int[]{R.id.iv_image, R.id.iv_image1, R.id.iv_image2}) {
            assertEquals(width, adView.findViewById(id).getLayoutParams().width);
            assertEquals(Math.round(width / 1280f * 720), adView.findViewById(id).getLayoutParams().height);
        }
        assertEquals("标题", text(adView, R.id.tv_app_title));
        assertEquals(R.drawable.bg_open_btn, background(adView));
        assertSame(adView.findViewById(R.id.btn_install), ad.clickView);
    }

    @Test
    public void multiImageAdTypeDecidesAppInfoAndButton() {
        Ad ad = new Ad();
        ad.adType = 1;
        VivoNativeExpress express = express("feed");
        express.showMultiImageAd(ad);
        assertEquals(View.GONE, express.getChildAt(0).findViewById(R.id.ll_app_info).getVisibility());

        ad.adType = 8;
        express = express("feed");
        express.showMultiImageAd(ad);
        assertEquals(View.VISIBLE, express.getChildAt(0).findViewById(R.id.ll_app_info).getVisibility());
        assertEquals(View.GONE, express.getChildAt(0).findViewById(R.id.btn_install).getVisibility());
    }

    @Test
    public void adMarkFallsBackFromLogoToUrlToTextToTagToDefault() {
        Ad ad = new Ad();
        // A logo bitmap wins even though URL, text and tag are all set.
        ad.adLogo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ad.adMarkUrl = "file:///ad/mark.png";
        ad.adMarkText = "赞助";
        ad.adTag = "游戏";
        View adView = noneImageAd(ad);
        assertMark(adView, null);
        ImageView logo = adView.findViewById(R.id.iv_ad_mark_logo);
        // The logo view shows the very bitmap the ad returned.
        assertSame(ad.adLogo, ((BitmapDrawable) logo.getDrawable()).getBitmap());

        ad.adLogo = null;
        // With no logo, a non-empty URL still shows the image.
        assertMark(noneImageAd(ad), null);
        // An empty URL counts as absent, so the mark text is next.
        ad.adMarkUrl = "";
        assertMark(noneImageAd(ad), "赞助");
        ad.adMarkText = null;
        // With no text, the tag is used.
        assertMark(noneImageAd(ad), "游戏");
        ad.adTag = "";
        // An empty tag also counts as absent, leaving the default text.
        assertMark(noneImageAd(ad), "广告");
    }

    @Test
    public void closeRemovesTheAdAndReleasesThePlayerAlsoWhenTheViewLeavesTheWindow() {
        // Wifi on, so the video would start itself if the player were not released.
        setWifi(true);
        VivoNativeExpress express = express("feed");
        express.showVideo(new Ad(), () -> videoStarts++);

        // Closing before idle() means the posted start never runs; release in NativeVideoView
        // removes it, so the count stays 0.
        express.closeNative();
        idle();

        // The ad layout is removed from the view.
        assertEquals(0, express.getChildCount());
        assertEquals(0, videoStarts);

        // A second ad, so the detach below has a child to clear.
        express.showTinyImageAd(new Ad());
        ((FrameLayout) express.getParent()).removeView(express);
        // Leaving the window alone empties the view, without closeNative.
        assertEquals(0, express.getChildCount());
    }

    /** One ad's content, as the SDK's listener hands it; records what the view registers. */
    static class Ad implements NativeResponse {
        /**
         * Read by the show methods to choose lines and button; zero unless a test sets them.
         */
        int adType;
        int appStatus;
        /**
         * Mark sources, null unless a test sets them, so each case sets only what it needs.
         */
        Bitmap adLogo;
        String adMarkUrl;
        String adMarkText;
        String adTag;
        /**
         * Filled in by registerView and compared with assertSame against the inflated views.
         */
        VivoNativeAdContainer container;
        View clickView;
        NativeVideoView videoView;

        @Override public String getTitle() { return "标题"; }
        @Override public String getDesc() { return "描述"; }
        @Override public String getIconUrl() { return "file:///ad/icon.png"; }
        /**
         * Three URLs, one per image in the multi-image row.
         */
        @Override public List<String> getImgUrl() { return Arrays.asList("file:///ad/0.png", "file:///ad/1.png", "file:///ad/2.png"); }
        /**
         * Width and height that drive the 1280:720 height checks above.
         */
        @Override public int[] getImgDimensions() { return new int[]{1280, 720}; }
        @Override public int getAdType() { return adType; }
        @Override public int getAPPStatus() { return appStatus; }
        @Override public Bitmap getAdLogo() { return adLogo; }
        @Override public String getAdMarkUrl() { return adMarkUrl; }
        @Override public String getAdMarkText() { return adMarkText; }
        @Override public String getAdTag() { return adTag; }

        @Override
        public void registerView(VivoNativeAdContainer container, FrameLayout.LayoutParams logoParams, View clickView) {
            this.container = container;
            this.clickView = clickView;
        }

        @Override
        public void registerView(VivoNativeAdContainer container, FrameLayout.LayoutParams logoParams, View clickView, NativeVideoView videoView) {
            // Delegates so container and click view are recorded the same way, then keeps the
            // video view.
            registerView(container, logoParams, clickView);
            this.videoView = videoView;
        }
    }
}
