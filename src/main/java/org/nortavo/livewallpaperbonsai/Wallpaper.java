/*
 * Live wallpaper service whose engine builds a BonsaiRendererFull, seeded from every stored
 * setting, and then keeps it in step with the preferences file. Each preference change becomes a
 * queued event that calls the matching renderer setter, so the renderer is not changed directly on
 * the listener's thread. Touch input goes through two paths: a gesture detector that opens the
 * settings screen on a double tap when that option is on, and a swipe check that changes the
 * rotation speed. Zoom changes reach the renderer before the base engine sees them.
 */
package org.nortavo.livewallpaperbonsai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.BaseWallpaper;
import org.nortavo.livewallpapertulips.common.bonsai.BonsaiBaseRenderer;

public class Wallpaper extends BaseWallpaper{

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // The file is named by the package name, which equals Prefs.PREFERENCES, so the engine
        // reads what the settings screen writes.
        return new BonsaiEngine(getSharedPreferences(getPackageName(), MODE_PRIVATE));
    }

    /**
     * Engine that owns the renderer built by getRenderer and mirrors preference changes and touch
     * gestures onto it.
     */
    public class BonsaiEngine extends WallpaperEngine {

        /**
         * Cached double-tap setting; it is set in the constructor and replaced through a queued
         * event when the preference changes.
         */
        private Boolean bDoubleTap;
        private final GestureDetector mGesDetect;
        public class DoubleTapGestureDetector extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (bDoubleTap)
                {
                    openSettingsActivity();
                }
                // The tap is reported as handled whether or not the settings screen opens.
                return true;
            }
        }
        @Override
        protected void openSettingsActivity(){
            Intent preferencesActivity = new Intent(Wallpaper.this.getContext(), Prefs.class);
            // Needed because the activity is started from a service context, not from an activity.
            preferencesActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Wallpaper.this.getContext().startActivity(preferencesActivity);
        }

        public BonsaiEngine(SharedPreferences preferences) {
            super(preferences);
            // Read once here; later changes reach it through onSharedPreferenceChanged.
            bDoubleTap = Prefs.getDoubleTap(mPreferences);
            mGesDetect = new GestureDetector(Wallpaper.this.getContext(), new DoubleTapGestureDetector());
        }

        @Override
        protected Boolean use32BitColor()
        {
            return true;
        }

        @Override
        protected BaseRenderer getRenderer()
        {
            // Every setting is copied from the stored preferences at creation, so the scene starts
            // in its saved state; resources and preferences are handed over as well.
            BonsaiRendererFull renderer= new BonsaiRendererFull(getApplicationContext(), Wallpaper.this);

            renderer.setResources(getResources());
            renderer.setPreferences(mPreferences);

            renderer.setCurrentTreeIndex(Prefs.getTree(mPreferences));
            renderer.setCurrentLandscapeIndex(Prefs.getLandscape(mPreferences));
            renderer.setCurrentPot(Prefs.getPot(mPreferences));
            renderer.setDrawVignette(Prefs.getVignette(mPreferences));
            renderer.setDrawDust(Prefs.getDust(mPreferences));
            renderer.setSpeed(Prefs.getSpeed(mPreferences));
            renderer.setCameraMode(Prefs.getCameraMode(mPreferences));
            renderer.setRays(Prefs.getRays(mPreferences));
            renderer.setRandomize(Prefs.getRandomize(mPreferences));
            renderer.setBlurredLock(Prefs.getBlurredLock(mPreferences));
            renderer.setLimitFPS(Prefs.getLimitFPS(mPreferences));
            renderer.setSilhouette(Prefs.getSilhouette(mPreferences));
            renderer.setBgColor(Prefs.getBgColor(mPreferences));
            renderer.setColorMode(Prefs.getColorMode(mPreferences));
            return renderer;
        }

        private float prevX, prevY;
        private long lastTouchTime;

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);

            // Every event also goes to the gesture detector, which needs the full down and up
            // sequence to recognize a double tap.
            mGesDetect.onTouchEvent(event);

            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                // The start point and time of the gesture, compared against the lift in ACTION_UP.
                prevX = event.getX();
                prevY = event.getY();
                lastTouchTime = System.currentTimeMillis();
            }

            // A quick, mostly horizontal swipe changes the rotation speed
            if(event.getAction() == MotionEvent.ACTION_UP ) {
                float deltaX = event.getX() - prevX;
                float deltaY = event.getY() - prevY;
                // Triggers when the finger moved more than 30 px sideways, the move was not mostly
                // vertical (|dx/dy| above 0.5), and it took under 700 ms. For example, dx 120 and
                // dy 40 give a ratio of 3 and pass, while dx 40 and dy 100 give 0.4 and fail. With
                // dy 0 the ratio is infinite and passes. The signed dx is passed on.
                if ((Math.abs(deltaX) > 30) && (Math.abs(deltaX/deltaY) > 0.5f)
                        && ((System.currentTimeMillis() - lastTouchTime) < 700)) {
                    ((BonsaiBaseRenderer)renderer).changeSpeed(deltaX);
                }
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            // The cast holds because getRenderer creates a BonsaiRendererFull; it is held in a
            // final local so the queued lambdas capture this instance.
            final BonsaiRendererFull renderer = (BonsaiRendererFull) this.renderer;

            // Each change is deferred through queueEvent, and the lambda reads the preference when
            // it runs, not when the change arrived. Keys without a case here, such as rotate,
            // autorotate, aa, interactive or videoviews, have no effect.
            switch (key)
            {
                case Prefs.OPT_DOUBLETAP:
                    queueEvent(() -> bDoubleTap = Prefs.getDoubleTap(mPreferences));
                    break;
                case Prefs.OPT_POT:
                    queueEvent(() -> renderer.setCurrentPot(Prefs.getPot(sharedPreferences)));
                    break;
                case Prefs.OPT_DUST:
                    queueEvent(() -> renderer.setDrawDust(Prefs.getDust(sharedPreferences)));
                    break;
                case Prefs.OPT_RAYS:
                    queueEvent(() -> renderer.setRays(Prefs.getRays(sharedPreferences)));
                    break;
                case Prefs.OPT_VIGNETTE:
                    queueEvent(() -> renderer.setDrawVignette(Prefs.getVignette(sharedPreferences)));
                    break;
                case Prefs.OPT_LANDSCAPE:
                    queueEvent(() -> renderer.setCurrentLandscapeIndex(Prefs.getLandscape(sharedPreferences)));
                    break;
                case Prefs.OPT_TREE:
                    queueEvent(() -> renderer.setCurrentTreeIndex(Prefs.getTree(sharedPreferences)));
                    break;
                case Prefs.OPT_SPEED:
                    queueEvent(() -> renderer.setSpeed(Prefs.getSpeed(sharedPreferences)));
                    break;
                case Prefs.OPT_LIMIT_FPS:
                    queueEvent(() -> renderer.setLimitFPS(Prefs.getLimitFPS(sharedPreferences)));
                    break;
                case Prefs.OPT_CAMERA_MODE:
                    queueEvent(() -> renderer.setCameraMode(Prefs.getCameraMode(sharedPreferences)));
                    break;
                case Prefs.OPT_RANDOM:
                    queueEvent(() -> renderer.setRandomize(Prefs.getRandomize(sharedPreferences)));
                    break;
                case Prefs.OPT_BLURRED_LOCK:
                    queueEvent(() -> renderer.setBlurredLock(Prefs.getBlurredLock(sharedPreferences)));
                    break;
                case Prefs.OPT_SILHOUETTE:
                    queueEvent(() -> renderer.setSilhouette(Prefs.getSilhouette(sharedPreferences)));
                    break;
                case Prefs.OPT_BGCOLOR:
                    queueEvent(() -> renderer.setBgColor(Prefs.getBgColor(sharedPreferences)));
                    break;
                case Prefs.OPT_COLOR_MODE:
                    queueEvent(() -> renderer.setColorMode(Prefs.getColorMode(sharedPreferences)));
                    break;
            }
        }

        @Override
        public Bundle onCommand(final String action, final int x, final int y, final int z, final Bundle extras, final boolean resultRequested) {
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public void onZoomChanged(float zoom)
        {
            // The renderer gets the new zoom before the base class handles it.
            renderer.setZoom( zoom);
            super.onZoomChanged(zoom);
        }
    }
}
