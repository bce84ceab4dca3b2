/*
 * Checks under Robolectric that the splash screen of a fresh app starts no activity during its
 * first 2890 ms and has started Wizard1 by 2910 ms.
 */
package com.drarelix.scorebuzz.gullycricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void freshInstallLeadsToWizardOnceSplashTimeHasPassed() {
        long start = SystemClock.uptimeMillis();
        // setup() also runs the splash animations, which move the clock on
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Idles until 2890 ms after start, minus the time setup() already used: if setup() moved
        // the clock 500 ms, this idles 2390 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 2890 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(Wizard1.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
