/*
 * Holds the state that a GL renderer shares with the wallpaper engine driving it. This is the
 * owning wallpaper, the preferences and resources, the engine, and the values the engine pushes
 * through setters. The only GL work done here is recording the surface size in onSurfaceChanged,
 * and onDrawFrame is left to subclasses. A subclass that overrides onSurfaceChanged keeps
 * getScreenWidth and getScreenHeight correct only if it calls super.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer state that the wallpaper engines hand on: preferences, resources, the engine, the
 * screen size from onSurfaceChanged and what the system reports.
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer {
    protected final IWallpaper wallpaper;
    protected SharedPreferences preferences;
    protected Resources resources;
    /**
     * Set by BaseWallpaperService2's engine only; null for BaseWallpaper's.
     */
    protected WallpaperService.Engine engine;
    protected float xOffset;
    protected float zoom;
    protected boolean lowBattery;
    protected boolean lockScreenVisible;
    /**
     * Zero until the first onSurfaceChanged. This is separate from IWallpaper's surface size,
     * which the service records from the engine's own callback.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * The context is not kept. Only the wallpaper is stored, and BonsaiBaseRenderer.changeSpeed
     * reads the surface width from it.
     */
    public BaseRenderer(Context context, IWallpaper wallpaper) {
        this.wallpaper = wallpaper;
    }

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public void setEngine(WallpaperService.Engine engine) {
        this.engine = engine;
    }

    /**
     * BaseWallpaper's engine calls this hook on every visibility change, before it resumes or
     * pauses the GL view.
     */
    public void onVisibilityChanged(boolean visible) {
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setLowBattery(boolean lowBattery) {
        this.lowBattery = lowBattery;
    }

    public void setLockScreenVisible(boolean lockScreenVisible) {
        this.lockScreenVisible = lockScreenVisible;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }
}
