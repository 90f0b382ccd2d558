/*
 * Adds every bonsai setting to the shared renderer state, stored through plain setters. It also
 * adds two behaviours. A horizontal swipe changes the camera speed relative to the surface width.
 * Becoming visible re-randomizes the scene when the random option is on. Drawing and
 * randomizeScene are left to subclasses.
 */
package org.nortavo.livewallpapertulips.common.bonsai;

import android.content.Context;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.ColorMode;
import org.nortavo.livewallpapertulips.common.IWallpaper;

/**
 * The bonsai scene's settings and camera speed, as the wallpaper engines hand them on.
 */
public abstract class BonsaiBaseRenderer extends BaseRenderer {
    /**
     * The tree and landscape indices are the numeric values of the tree and landscape settings,
     * for example "4" gives 4.
     */
    protected int currentTreeIndex;
    protected int currentLandscapeIndex;
    /**
     * The pot is kept as the string stored in preferences, for example "2".
     */
    protected String currentPot;
    protected boolean drawVignette;
    protected boolean drawDust;
    protected boolean rays;
    protected boolean randomize;
    protected boolean blurredLock;
    protected boolean limitFPS;
    protected boolean silhouette;
    /**
     * The camera's current rotation speed; its sign is the direction.
     */
    protected float speed;
    protected CameraMode cameraMode;
    /**
     * A packed ARGB int. BonsaiFullRenderer clears to its red, green and blue and ignores its
     * alpha.
     */
    protected int bgColor;
    protected ColorMode colorMode;

    public BonsaiBaseRenderer(Context context, IWallpaper wallpaper) {
        super(context, wallpaper);
    }

    /**
     * A swipe across the whole surface changes the speed by 1, in the swipe's direction.
     */
    public void changeSpeed(float deltaX) {
        // Example: a 270-pixel swipe on a 1080-wide surface adds 0.25, and a leftward swipe with
        // negative deltaX lowers speed. The surface width is 0 until the engine's
        // onSurfaceChanged. The float division then gives an infinite or NaN speed.
        speed += deltaX / wallpaper.getSurfaceWidth();
    }

    /**
     * With the random option on, each showing of the wallpaper gets a new scene.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // In BaseWallpaper's engine this runs before the GL view resumes, so the new scene is in
        // place before the next frame.
        if (visible && randomize)
            randomizeScene();
    }

    /**
     * Called only when the wallpaper becomes visible with randomize set.
     */
    protected abstract void randomizeScene();

    public void setCurrentTreeIndex(int currentTreeIndex) {
        this.currentTreeIndex = currentTreeIndex;
    }

    public void setCurrentLandscapeIndex(int currentLandscapeIndex) {
        this.currentLandscapeIndex = currentLandscapeIndex;
    }

    public void setCurrentPot(String currentPot) {
        this.currentPot = currentPot;
    }

    public void setDrawVignette(boolean drawVignette) {
        this.drawVignette = drawVignette;
    }

    public void setDrawDust(boolean drawDust) {
        this.drawDust = drawDust;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setCameraMode(CameraMode cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setRays(boolean rays) {
        this.rays = rays;
    }

    public void setRandomize(boolean randomize) {
        this.randomize = randomize;
    }

    public void setBlurredLock(boolean blurredLock) {
        this.blurredLock = blurredLock;
    }

    public void setLimitFPS(boolean limitFPS) {
        this.limitFPS = limitFPS;
    }

    public void setSilhouette(boolean silhouette) {
        this.silhouette = silhouette;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setColorMode(ColorMode colorMode) {
        this.colorMode = colorMode;
    }
}
