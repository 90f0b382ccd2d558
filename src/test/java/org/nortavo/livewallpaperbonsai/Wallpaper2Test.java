/*
 * Drives a real Wallpaper2 engine through WallpaperHost, as the system would, and inspects its
 * renderer's fields by reflection. The tests check five things. Settings must reach the renderer
 * at start and on change. Only a quick horizontal swipe may alter speed. A double tap outside
 * preview, or a tap on the icon in preview, must open Prefs. Power-saver and screen-off broadcasts
 * must arrive. The random option must give a new compatible scene when the wallpaper is shown.
 */
package org.nortavo.livewallpaperbonsai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.nortavo.livewallpaperbonsai.WallpaperHost.state;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.ColorMode;
import org.nortavo.livewallpapertulips.common.bonsai.CameraMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Wallpaper2Test {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * This is the named file Prefs writes to, so values committed here are what the engine reads
     * when it is created.
     */
    private final SharedPreferences preferences = context.getSharedPreferences(Prefs.PREFERENCES, Context.MODE_PRIVATE);

    @Test
    public void engineHandsEverySettingToTheRendererAndFollowsChanges() throws Exception {
        // Committed before the host is built, so the engine reads these values on creation. Every
        // boolean is false except silhouette. random is left unset, so randomize must also read
        // false.
        preferences.edit().putString("tree", "4").putString("landscape", "3").putString("pot", "2")
                .putString("speed", "2.0").putString("camera_mode", "random").putBoolean("dust", false)
                .putBoolean("rays", false).putBoolean("vignette", false).putBoolean("limitfps", false)
                .putBoolean("blurred_lock", false).putBoolean("silhouette", true).putInt("bgcolor", 0xff000000)
                .putString("color_mode", "sepia").commit();
        // The engine is attached but never shown, and the settings must arrive anyway.
        BonsaiRendererFull renderer = new WallpaperHost(false).renderer();

        assertEquals(4, (int) state(renderer, "currentTreeIndex"));
        assertEquals(3, (int) state(renderer, "currentLandscapeIndex"));
        assertEquals("2", state(renderer, "currentPot"));
        assertEquals(2.0f, state(renderer, "speed"), 0f);
        assertEquals(CameraMode.RandomPositions, state(renderer, "cameraMode"));
        for (String off : new String[] {"drawDust", "rays", "drawVignette", "limitFPS", "blurredLock", "randomize"})
            assertEquals(off, false, state(renderer, off));
        assertEquals(true, state(renderer, "silhouette"));
        assertEquals(0xff000000, (int) state(renderer, "bgColor"));
        assertEquals(ColorMode.Sepia, state(renderer, "colorMode"));

        // commit on the test thread, which Robolectric runs as the main thread, notifies listeners
        // at once, so no idle is needed before reading.
        preferences.edit().putString("landscape", "4").putBoolean("dust", true).commit();
        assertEquals(4, (int) state(renderer, "currentLandscapeIndex"));
        assertEquals(true, state(renderer, "drawDust"));
    }

    @Test
    public void onlyAQuickHorizontalSwipeChangesTheSpeed() throws Exception {
        WallpaperHost host = new WallpaperHost(false);
        BonsaiRendererFull renderer = host.renderer();
        float speed = state(renderer, "speed");

        // The swipes run as follows. 100 right must raise speed. 100 straight down, then 10 right,
        // must change nothing. 200 left must lower it. 200 left with an 800 ms pause before the up
        // event must leave it unchanged.
        swipe(host, 100, 0, 0);
        float right = state(renderer, "speed");
        swipe(host, 0, 100, 0);
        swipe(host, 10, 0, 0);
        assertEquals(right, state(renderer, "speed"), 0f);
        swipe(host, -200, 0, 0);
        float left = state(renderer, "speed");
        swipe(host, -200, 0, 800);

        assertTrue(right > speed);
        assertTrue(left < right);
        assertEquals(left, state(renderer, "speed"), 0f);
    }

    private static void swipe(WallpaperHost host, float dx, float dy, long millis) throws Exception {
        // The up event always carries time + 50 whatever the pause, so a sleep only stretches the
        // real time between the two dispatches.
        long time = SystemClock.uptimeMillis();
        host.touch(MotionEvent.ACTION_DOWN, 500, 500, time);
        if (millis > 0)
            Thread.sleep(millis);
        host.touch(MotionEvent.ACTION_UP, 500 + dx, 500 + dy, time + 50);
    }

    @Test
    public void doubleTapOutsidePreviewAndTheIconInPreviewOpenPrefs() throws Exception {
        WallpaperHost host = new WallpaperHost(false);
        long time = SystemClock.uptimeMillis();
        // Two taps at one point, 100 ms apart, each lifting 50 ms after going down, form the
        // double tap.
        for (long t : new long[] {time, time + 100}) {
            host.touch(MotionEvent.ACTION_DOWN, 300, 300, t);
            host.touch(MotionEvent.ACTION_UP, 300, 300, t + 50);
        }
        assertPrefsStarted();

        WallpaperHost preview = new WallpaperHost(true);
        // Gives a 1080 by 1920 screen. BonsaiFullRenderer then draws the icon centred at x 540 and
        // 480 from the top: GL's y of 1920 × 0.75 = 1440 counts from the bottom. iconSize is
        // (int)(0.045 × 1920 × 1.05) = 90, so the square spans 450 to 630 across and 390 to 570
        // down. (100, 100) lies outside it and (540, 480) at its centre.
        preview.renderer().onSurfaceChanged(null, 1080, 1920);
        preview.touch(MotionEvent.ACTION_DOWN, 100, 100, SystemClock.uptimeMillis());
        // Null means the tap at (100, 100) started no activity.
        assertNull(shadowOf(preview.service).getNextStartedActivity());
        preview.touch(MotionEvent.ACTION_DOWN, 540, 480, SystemClock.uptimeMillis());
        assertPrefsStarted();
    }

    private void assertPrefsStarted() {
        // getNextStartedActivity removes the intent it returns, so each check consumes one
        // recorded start.
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Prefs.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void powerSaverAndLockScreenBroadcastsReachTheRenderer() throws Exception {
        BonsaiRendererFull renderer = new WallpaperHost(false).renderer();
        assertEquals(false, state(renderer, "lowBattery"));

        // Power save is set on the shadow before the broadcast, so anything that queries
        // PowerManager on receipt sees it on.
        shadowOf(context.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        context.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are delivered on the main looper, so the renderer's fields change only after
        // idle.
        WallpaperHost.idle();

        assertEquals(true, state(renderer, "lowBattery"));
        // Screen off must leave lockScreenVisible true.
        assertEquals(true, state(renderer, "lockScreenVisible"));
    }

    @Test
    public void randomOptionGivesANewCompatibleSceneWhenShown() throws Exception {
        // With random on and tree 2, showing must pick a different tree with a compatible
        // landscape and write that tree back to preferences.
        preferences.edit().putBoolean("random", true).putString("tree", "2").commit();
        WallpaperHost host = new WallpaperHost(false);
        // Becoming visible is what makes the renderer call randomizeScene.
        host.show();

        BonsaiRendererFull renderer = host.renderer();
        int tree = state(renderer, "currentTreeIndex");
        assertNotEquals(2, tree);
        String landscape = String.valueOf((int) state(renderer, "currentLandscapeIndex"));
        assertTrue(Arrays.asList(Prefs.compatibleBackgrounds.get(String.valueOf(tree))).contains(landscape));
        assertEquals(String.valueOf(tree), preferences.getString("tree", null));
    }
}
