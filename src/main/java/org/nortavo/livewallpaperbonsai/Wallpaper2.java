/*
 * Connects the bonsai renderer to the shared wallpaper service base. The service's engine factory
 * returns a BonsaiEngine, and that engine's surface view builds a BonsaiRendererFull bound to this
 * service. When the engine is created, it copies every stored setting into the renderer. After
 * that, each preference change is passed by key to the matching renderer setter, so a new setting
 * has to be added to both paths. A quick horizontal swipe becomes a speed change.
 */
package org.nortavo.livewallpaperbonsai;

import android.content.SharedPreferences;

import org.nortavo.livewallpapertulips.common.BaseWallpaperService2;

public class Wallpaper2 extends BaseWallpaperService2<BonsaiRendererFull> {
    @Override
    public WallpaperEngine2<BonsaiRendererFull> getEngine() {
        return new BonsaiEngine();
    }

    public class BonsaiEngine extends WallpaperEngine2<BonsaiRendererFull> {
        public BonsaiEngine() {
            super();
            // The base constructor has already opened mPreferences, so this can be read here. The
            // base double-tap listener unboxes this Boolean, so leaving it null would throw a
            // NullPointerException on the first double tap.
            bDoubleTap = Prefs.getDoubleTap(mPreferences);
        }

        @Override
        public BaseSurfaceView2<BonsaiRendererFull> getSurfaceView() {
            return new BonsaiSurfaceView();
        }

        @Override
        public void initializeFromPreferences() {
            // The base onCreate calls this only after mRenderer has been assigned, because the
            // renderer does not exist while the constructor runs.
            mRenderer.setCurrentTreeIndex(Prefs.getTree(mPreferences));
            mRenderer.setCurrentLandscapeIndex(Prefs.getLandscape(mPreferences));
            mRenderer.setCurrentPot(Prefs.getPot(mPreferences));
            mRenderer.setDrawVignette(Prefs.getVignette(mPreferences));
            mRenderer.setDrawDust(Prefs.getDust(mPreferences));
            mRenderer.setSpeed(Prefs.getSpeed(mPreferences));
            mRenderer.setCameraMode(Prefs.getCameraMode(mPreferences));
            mRenderer.setRays(Prefs.getRays(mPreferences));
            mRenderer.setRandomize(Prefs.getRandomize(mPreferences));
            mRenderer.setBlurredLock(Prefs.getBlurredLock(mPreferences));
            mRenderer.setLimitFPS(Prefs.getLimitFPS(mPreferences));
            mRenderer.setSilhouette(Prefs.getSilhouette(mPreferences));
            mRenderer.setBgColor(Prefs.getBgColor(mPreferences));
            mRenderer.setColorMode(Prefs.getColorMode(mPreferences));
        }

        @Override
        public void onTouchMove(float distX, float distY, float time) {
            // Distances are in pixels and time is the milliseconds between down and up. For
            // example, distX=120, distY=-40, time=300 passes: 120>30, |120/-40|=3>0.5, 300<700.
            // When distY is 0, the float division gives Infinity, which passes the ratio test.
            // distX=20 always fails.
            if (Math.abs(distX) > 30 && Math.abs(distX / distY) > 0.5f && time < 700)
                mRenderer.changeSpeed(distX);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            super.onSharedPreferenceChanged(sharedPreferences, key);
            // A key that no case matches changes nothing.
            switch (key) {
                case Prefs.OPT_TREE:
                    mRenderer.setCurrentTreeIndex(Prefs.getTree(sharedPreferences));
                    break;
                case Prefs.OPT_LANDSCAPE:
                    mRenderer.setCurrentLandscapeIndex(Prefs.getLandscape(sharedPreferences));
                    break;
                case Prefs.OPT_POT:
                    mRenderer.setCurrentPot(Prefs.getPot(sharedPreferences));
                    break;
                case Prefs.OPT_DUST:
                    mRenderer.setDrawDust(Prefs.getDust(sharedPreferences));
                    break;
                case Prefs.OPT_VIGNETTE:
                    mRenderer.setDrawVignette(Prefs.getVignette(sharedPreferences));
                    break;
                case Prefs.OPT_SPEED:
                    mRenderer.setSpeed(Prefs.getSpeed(sharedPreferences));
                    break;
                case Prefs.OPT_CAMERA_MODE:
                    mRenderer.setCameraMode(Prefs.getCameraMode(sharedPreferences));
                    break;
                case Prefs.OPT_RAYS:
                    mRenderer.setRays(Prefs.getRays(sharedPreferences));
                    break;
                case Prefs.OPT_RANDOM:
                    mRenderer.setRandomize(Prefs.getRandomize(sharedPreferences));
                    break;
                case Prefs.OPT_BLURRED_LOCK:
                    mRenderer.setBlurredLock(Prefs.getBlurredLock(sharedPreferences));
                    break;
                case Prefs.OPT_LIMIT_FPS:
                    mRenderer.setLimitFPS(Prefs.getLimitFPS(sharedPreferences));
                    break;
                case Prefs.OPT_SILHOUETTE:
                    mRenderer.setSilhouette(Prefs.getSilhouette(sharedPreferences));
                    break;
                case Prefs.OPT_BGCOLOR:
                    mRenderer.setBgColor(Prefs.getBgColor(sharedPreferences));
                    break;
                case Prefs.OPT_COLOR_MODE:
                    mRenderer.setColorMode(Prefs.getColorMode(sharedPreferences));
                    break;
                case Prefs.OPT_DOUBLETAP:
                    // The listener is registered only on mPreferences, so this reads the same
                    // store as the argument. The value goes to no renderer setter and is read only
                    // by the base double-tap listener.
                    bDoubleTap = Prefs.getDoubleTap(mPreferences);
                    break;
            }
        }
    }

    public class BonsaiSurfaceView extends BaseSurfaceView2<BonsaiRendererFull> {
        @Override
        protected BonsaiRendererFull getRendererInstance() {
            // This is called from inside the base surface view constructor. The renderer receives
            // the service as both its context source and its IWallpaper, which gives it the
            // surface size.
            return new BonsaiRendererFull(Wallpaper2.this.getContext(), Wallpaper2.this);
        }
    }
}
