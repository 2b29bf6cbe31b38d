/*
 * Runs VivoSplashActivity under Robolectric with the posID, appTitle and appDesc extras it reads;
 * the VivoSplashAd here answers every load with onNoAD naming the position id. Tests advance the
 * paused main looper's clock with idleFor to check when the activity finishes, then read the
 * result code and intent it sets.
 */
package cn.alvario.commons.gdt.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VivoSplashActivityTest {

    private static ActivityController<VivoSplashActivity> start(String posID) {
        Intent intent = new Intent()
                .putExtra("posID", posID)
                .putExtra("appTitle", "应用")
                .putExtra("appDesc", "描述");
        // setup() takes the activity through resume, so the load has already run when this
        // returns.
        return Robolectric.buildActivity(VivoSplashActivity.class, intent).setup();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void withNoAdItStaysTwoSecondsThenReturnsTheError() {
        VivoSplashActivity activity = start("splash-7").get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());

        idleFor(1500);
        // Still open at 1500 ms: the error is held back rather than returned at once.
        assertFalse(activity.isFinishing());

        idleFor(600);
        // Finishing by 2100 ms, about two seconds after the failed load.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("onFailToReceived", data.getStringExtra("result"));
        // The msg extra is JSON with errorCode and errorMsg, the latter containing the position id
        // from the intent.
        assertTrue(data.getStringExtra("msg").matches("\\{\"errorCode\":\\d+,\"errorMsg\":\".*splash-7.*\"}"));
    }

    @Test
    public void dismissalFinishesAtOnceWhenResumedElseOnResume() {
        VivoSplashActivity activity = start("splash").get();
        activity.onADDismissed();
        // Resumed, so dismissal finishes immediately.
        assertTrue(activity.isFinishing());
        assertEquals("onDismissed", shadowOf(activity).getResultIntent().getStringExtra("result"));

        // pause() leaves the activity not resumed, so the dismissal waits for the resume below.
        ActivityController<VivoSplashActivity> controller = start("splash").pause();
        activity = controller.get();
        activity.onADDismissed();
        assertFalse(activity.isFinishing());
        controller.resume();
        assertTrue(activity.isFinishing());
        assertEquals("onDismissed", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void backAndHomeKeysDoNothing() {
        VivoSplashActivity activity = start("splash").get();
        for (int key : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME}) {
            // true means each key is consumed, and the activity stays open.
            assertTrue(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        assertFalse(activity.isFinishing());
    }
}
