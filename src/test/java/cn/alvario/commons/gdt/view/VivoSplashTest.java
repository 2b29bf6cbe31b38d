/*
 * Tests VivoSplash, a shared instance driven by a React Native callback: showVivoSplashAD starts
 * InnerVivoSplashActivity from the host, and the callback gets one WritableMap with err and msg
 * keys. The started intent is replayed through Robolectric to run that screen, whose load the
 * VivoSplashAd here always fails. mInstance is static, so it is cleared by reflection after each
 * test so that the next one starts without an earlier instance.
 */
package cn.alvario.commons.gdt.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.facebook.react.bridge.WritableMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VivoSplashTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<WritableMap> answers = new ArrayList<>();

    @After
    public void forgetTheSharedInstance() throws Exception {
        Field instance = VivoSplash.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Setting a static field takes null as the target object.
        instance.set(null, null);
    }

    /** Shows the splash as a React Native module would and starts its screen as Android would. */
    private VivoSplash.InnerVivoSplashActivity showSplash(String posID) {
        // The callback keeps only the first argument, cast to WritableMap.
        VivoSplash.getInstance(host, args -> answers.add((WritableMap) args[0]))
                .showVivoSplashAD("应用", "描述", posID);
        // Android would launch the screen; here the intent is read back from the host and must
        // name the inner class.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VivoSplash.InnerVivoSplashActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(VivoSplash.InnerVivoSplashActivity.class, started).setup().get();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void withNoAdTheCallbackHearsTheErrorOnceAfterTwoSeconds() {
        VivoSplash.InnerVivoSplashActivity splash = showSplash("splash-9");
        // The orientation is locked on the host activity, not on the splash screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, host.getRequestedOrientation());

        idleFor(1500);
        // No answer within 1500 ms.
        assertEquals(0, answers.size());

        idleFor(600);
        assertTrue(splash.isFinishing());
        assertEquals(1, answers.size());
        assertEquals("onFailToReceived", answers.get(0).getString("err"));
        assertTrue(answers.get(0).getString("msg").matches("\\{\"errorCode\":\\d+,\"errorMsg\":\".*splash-9.*\"}"));
    }

    @Test
    public void dismissalAnswersOnceAndTheSamePositionOpensNoSecondScreen() {
        VivoSplash.InnerVivoSplashActivity splash = showSplash("splash");
        splash.onADDismissed();
        // Idles past the two-second error delay, so a late failure answer would show up in the
        // count below.
        idleFor(2100);

        assertTrue(splash.isFinishing());
        assertEquals(1, answers.size());
        assertEquals("onDismissed", answers.get(0).getString("err"));

        // A null callback, since no answer is expected from this call.
        VivoSplash.getInstance(host, null).showVivoSplashAD("应用", "描述", "splash");
        // A second show for the same position starts no new screen.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
