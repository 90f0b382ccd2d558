/*
 * Tests drive a bonsai wallpaper engine under Robolectric: stored preferences choose the tree and
 * landscape the renderer starts with, and later preference edits are checked only after the
 * engine's GL thread has run its queued events. Touch events go through the engine, and
 * WallpaperHost.idle runs after each one. Each check then reads a renderer field through
 * WallpaperHost.state or reads the next activity the application started.
 */
package org.nortavo.livewallpaperbonsai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.nortavo.livewallpaperbonsai.WallpaperHost.state;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The engine is not attached: with no surface, its GL thread waits and runs queued events.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = context.getSharedPreferences(Prefs.PREFERENCES, Context.MODE_PRIVATE);
    private Wallpaper.BonsaiEngine engine;

    @Before
    public void storeSettings() {
        // commit() writes synchronously, so the engine built later in each test reads tree "6" and
        // landscape "5", which the first test expects back as indices 6 and 5.
        preferences.edit().putString("tree", "6").putString("landscape", "5").commit();
    }

    /**
     * onCreate must come before onSurfaceChanged, and the surface is given a 1080 by 1920 size;
     * the renderer is then read from the engine's private "renderer" field.
     */
    private BonsaiRendererFull startEngine() {
        engine = (Wallpaper.BonsaiEngine) Robolectric.setupService(Wallpaper.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1080, 1920);
        return ReflectionHelpers.getField(engine, "renderer");
    }

    /**
     * Queued events run in order, so when this latch is counted down, events queued before it have
     * run; the check fails if that takes longer than 5 seconds.
     */
    private void awaitGlThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        engine.queueEvent(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private void touch(int action, float x, long time) {
        // Down time and event time are both set to the given time, y is fixed at 500 and no meta
        // state is set.
        engine.onTouchEvent(MotionEvent.obtain(time, time, action, x, 500, 0));
        WallpaperHost.idle();
    }

    @Test
    public void engineBuildsTheRendererAndAppliesChangesOnTheGlThread() throws Exception {
        BonsaiRendererFull renderer = startEngine();
        assertEquals(6, (int) state(renderer, "currentTreeIndex"));
        assertEquals(5, (int) state(renderer, "currentLandscapeIndex"));

        preferences.edit().putString("pot", "0").commit();
        awaitGlThread();
        assertEquals("0", state(renderer, "currentPot"));

        long time = SystemClock.uptimeMillis();
        // A leftward swipe from x=800 to x=260 (540 px in 50 ms) is expected to leave speed at
        // 0.5.
        touch(MotionEvent.ACTION_DOWN, 800, time);
        touch(MotionEvent.ACTION_UP, 260, time + 50);
        assertEquals(0.5f, state(renderer, "speed"), 1e-6f);
    }

    @Test
    public void doubleTapOpensPrefsOnlyWithTheOptionOn() throws Exception {
        startEngine();
        doubleTap();
        // With no "doubletap" value stored, a double tap is expected to start Prefs.
        assertEquals(Prefs.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

        preferences.edit().putBoolean("doubletap", false).commit();
        awaitGlThread();
        doubleTap();
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    /**
     * Two taps at x=300: the second down comes 100 ms after the first, and each up comes 50 ms
     * after its down.
     */
    private void doubleTap() {
        long time = SystemClock.uptimeMillis();
        for (long t : new long[] {time, time + 100}) {
            touch(MotionEvent.ACTION_DOWN, 300, t);
            touch(MotionEvent.ACTION_UP, 300, t + 50);
        }
    }
}
