/*
 * Hosts Wallpaper2 in Robolectric without the system's wallpaper manager. It binds the service and
 * calls attach on its binder with a connection that captures the engine created. It then feeds
 * that engine visibility and touch events, idling the main looper after each so posted work
 * finishes. Static helpers read private fields by reflection.
 */
package org.nortavo.livewallpaperbonsai;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Looper;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Binds Wallpaper2 and attaches an engine through its binder, as the system's wallpaper picker
 * does, then drives it as the system would.
 */
class WallpaperHost {
    final Wallpaper2 service = Robolectric.setupService(Wallpaper2.class);
    private IWallpaperEngine engine;

    WallpaperHost(boolean preview) throws Exception {
        // The arguments follow the binder's attach signature: the capturing connection, a window
        // token, the wallpaper window type, the preview flag, a 1080 by 1920 surface, empty
        // padding, the default display and the system wallpaper flag.
        IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
                .attach(new IWallpaperConnection.Default() {
                    @Override
                    public void attachEngine(IWallpaperEngine attached, int displayId) {
                        engine = attached;
                    }
                }, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 1080, 1920,
                        new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
        // The engine is created through a message on the main looper, so idle runs before the
        // engine or renderer is used.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    BonsaiRendererFull renderer() {
        // Reads the service's mEngine and then its mRenderer by name, so renaming either field
        // breaks every test that uses this.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mEngine"), "mRenderer");
    }

    static <T> T state(Object renderer, String field) {
        return ReflectionHelpers.getField(renderer, field);
    }

    void show() throws Exception {
        engine.setVisibility(true);
        idle();
    }

    void touch(int action, float x, float y, long time) throws Exception {
        // One pointer at (x, y), with down time and event time both set to time and metaState 0.
        // The touchscreen source marks it as a finger touch.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        engine.dispatchPointer(event);
        idle();
    }
}
