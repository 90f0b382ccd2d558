package org.nortavo.livewallpaperbonsai;

import static org.nortavo.livewallpaperbonsai.WallpaperHost.state;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, run by the README's start command (not by mvn -B test): the launcher icon opens
 * Main, whose intent the wallpaper picker follows to preview Wallpaper2; then it prints what the
 * renderer received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {
    @Test
    public void start() throws Exception {
        Intent intent = shadowOf(Robolectric.buildActivity(Main.class).setup().get()).getNextStartedActivity();
        ComponentName component = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        System.out.println("Main fired " + intent.getAction() + " for " + component.flattenToShortString());

        WallpaperHost host = new WallpaperHost(true);
        host.show();
        BonsaiRendererFull renderer = host.renderer();
        System.out.println("Renderer of " + host.service.getClass().getSimpleName() + " (preview): tree "
                + state(renderer, "currentTreeIndex") + ", landscape " + state(renderer, "currentLandscapeIndex")
                + ", pot " + state(renderer, "currentPot") + ", speed " + state(renderer, "speed")
                + ", camera mode " + state(renderer, "cameraMode")
                + ", background colour " + String.format("#%08X", (int) state(renderer, "bgColor")));
    }
}
