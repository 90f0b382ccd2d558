/*
 * Checks the bonsai app's two simple activities under Robolectric. Launching Main must fire the
 * live-wallpaper change intent for Wallpaper2 and then finish. About must show the version and
 * hide the full-version offer.
 */
package org.nortavo.livewallpaperbonsai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherAndAboutTest {
    @Test
    public void mainOpensTheLiveWallpaperPreviewOfWallpaper2AndFinishes() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Robolectric does not really start activities. The shadow records each intent so the test
        // can inspect it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        ComponentName wallpaper = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // The short form drops the package from the class name when the two match, which gives
        // "/.Wallpaper2".
        assertEquals("org.nortavo.livewallpaperbonsai/.Wallpaper2", wallpaper.flattenToShortString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndNoFullVersionOffer() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().contains("4.3.5"));
        // AboutActivity changes this view only when isFullVersion is false. GONE therefore means
        // About reports the full version and the layout hides the view by default.
        assertEquals(View.GONE, about.findViewById(R.id.full_version).getVisibility());
    }
}
