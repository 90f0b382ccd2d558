/*
 * Provides a shared base for OpenGL live wallpapers. The service keeps the most recently created
 * engine and the last reported surface size, and these fields are shared by all of its engines. An
 * engine opens preferences and registers itself as their listener in its constructor. In onCreate
 * it builds a GLSurfaceView subclass, whose constructor creates the renderer. It then gives that
 * renderer preferences, resources and itself, runs the subclass initialization, and, outside
 * preview, registers power-saver and lock-screen receivers. Visibility changes pause and resume
 * the GL thread. Touches are checked for the preview settings icon, a double tap and a swipe, in
 * that order.
 */
package org.nortavo.livewallpapertulips.common;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.PowerManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Objects;

public abstract class BaseWallpaperService2<RR extends BaseRenderer> extends WallpaperService implements IWallpaper {
    /**
     * Holds the service itself, and getContext returns it.
     */
    public Context mContext = this;
    /**
     * Written by onSurfaceChanged of whichever engine reported last.
     */
    protected int surfaceWidth;
    protected int surfaceHeight;
    private static final String TAG = "Base LWP 2";
    /**
     * Holds the most recently created engine. BaseSurfaceView2.getHolder takes its surface holder
     * from this engine.
     */
    private Engine mEngine;

    @Override
    public final Engine onCreateEngine() {
        mEngine = getEngine();
        return mEngine;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    @Override
    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public abstract WallpaperEngine2<RR> getEngine();

    public abstract class WallpaperEngine2<RR extends BaseRenderer> extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        private final GestureDetector mDoubleTapGestureDetector;
        private BaseSurfaceView2<RR> mGLSurfaceView;
        protected RR mRenderer;
        protected SharedPreferences mPreferences;
        /**
         * Stays null until a subclass assigns it. onDoubleTap unboxes it.
         */
        protected Boolean bDoubleTap;
        /**
         * prevX, prevY and lastTouchTime record the ACTION_DOWN position and time in milliseconds,
         * which are measured against at ACTION_UP.
         */
        private float prevX;
        private float prevY;
        private long lastTouchTime;
        /**
         * Both receivers stay null for preview engines, because initializeBroadcastReceivers
         * returns early.
         */
        protected BroadcastReceiver powerSaverChangeReceiver = null;
        protected BroadcastReceiver lockScreenVisibleReceiver = null;

        public WallpaperEngine2() {
            super();
            // The preferences file is named after the package and opened in private mode. The
            // renderer receives this same instance in onCreate.
            mPreferences = getContext().getSharedPreferences(getPackageName(), MODE_PRIVATE);
            mPreferences.registerOnSharedPreferenceChangeListener(this);
            mDoubleTapGestureDetector = new GestureDetector(getContext(), new DoubleTapGestureDetector());
        }

        @Override
        public void onCreate(final SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            mGLSurfaceView = getSurfaceView();
            // The surface view constructor creates the renderer, so from here on mRenderer is
            // non-null. Handlers that can run before this check for null.
            mRenderer = mGLSurfaceView.mRenderer;
            mRenderer.setPreferences(mPreferences);
            mRenderer.setResources(getResources());
            mRenderer.setEngine(this);
            setTouchEventsEnabled(true);
            // Runs after the renderer has its preferences, resources and engine, so subclass
            // setters can rely on them.
            initializeFromPreferences();
            // Must follow the mRenderer assignment, because checkPowerSaverMode runs immediately
            // and would do nothing if the renderer were null.
            initializeBroadcastReceivers();
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
            // Stops the GL thread through the surface view before the receivers are released.
            mGLSurfaceView.onDestroy();
            mGLSurfaceView = null;
            if (powerSaverChangeReceiver != null) {
                // Any exception from unregistering is swallowed, and in that case the field keeps
                // its reference.
                try {
                    unregisterReceiver(powerSaverChangeReceiver);
                    powerSaverChangeReceiver = null;
                } catch (Exception e) {
                }
            }
            if (lockScreenVisibleReceiver != null) {
                try {
                    unregisterReceiver(lockScreenVisibleReceiver);
                    lockScreenVisibleReceiver = null;
                } catch (Exception e) {
                }
            }
        }

        public abstract BaseSurfaceView2<RR> getSurfaceView();

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Every handler sees every event. The double-tap detector needs the full down and up
            // sequence.
            handleSettingsIconTouch(event);
            handleDoubleTap(event);
            handleSpeedChange(event);
        }

        @Override
        public final void onVisibilityChanged(final boolean visible) {
            super.onVisibilityChanged(visible);
            if (mRenderer != null)
                mRenderer.onVisibilityChanged(visible);
            if (visible) {
                // onResume restarts the GL thread, which the surface view constructor left paused.
                // requestRender asks for a frame straight away.
                mGLSurfaceView.onResume();
                mGLSurfaceView.requestRender();
            } else
                mGLSurfaceView.onPause();
        }

        public abstract void initializeFromPreferences();

        /**
         * Does nothing by default. It receives the up-minus-down displacement in pixels and the
         * elapsed milliseconds.
         */
        public void onTouchMove(float distX, float distY, float time) {

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            // Only the horizontal offset reaches the renderer.
            mRenderer.setXOffset(xOffset);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // The size is stored on the outer service, not on this engine.
            surfaceHeight = height;
            surfaceWidth = width;
        }

        @Override
        public void onZoomChanged(float zoom) {
            mRenderer.setZoom(zoom);
            super.onZoomChanged(zoom);
        }

        private void handleSettingsIconTouch(MotionEvent event) {
            if (mRenderer == null)
                return;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isPreview()) {
                    float x = event.getX();
                    float y = event.getY();
                    float width = mRenderer.getScreenWidth();
                    float height = mRenderer.getScreenHeight();
                    // With a screen height of 2000 and width of 1000, iconSize is
                    // 0.045*2000*1.05=94.5. The hit box is then x and y both in (405.5, 594.5), a
                    // square 2*iconSize wide centred at (width/2, height/4). The size comes from
                    // the renderer's screen, not from the touch event.
                    float iconSize = 0.045f * height * 1.05f;
                    if (x > width / 2 - iconSize
                            && x < width / 2 + iconSize
                            && y > height * 0.25 - iconSize
                            && y < height * 0.25 + iconSize) {
                        openSettingsActivity();
                    }
                }
            }
        }

        private void handleDoubleTap(MotionEvent event) {
            if (mRenderer == null)
                return;
            mDoubleTapGestureDetector.onTouchEvent(event);
        }

        protected void handleSpeedChange(MotionEvent event) {
            if (mRenderer == null)
                return;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                prevX = event.getX();
                prevY = event.getY();
                lastTouchTime = System.currentTimeMillis();
            }
            if (event.getAction() == MotionEvent.ACTION_UP)
                onTouchMove(event.getX() - prevX, event.getY() - prevY, System.currentTimeMillis() - lastTouchTime);
        }

        protected void openSettingsActivity() {
            // The action and the component class are both "<package>.Prefs".
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
            // context rather than an activity.
            final Intent intent = new Intent(getPackageName() + ".Prefs");
            intent.setClassName(getPackageName(), getPackageName() + ".Prefs");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }

        private void initializeBroadcastReceivers() {
            // Preview engines never receive power-saver or lock-screen updates.
            if (isPreview())
                return;
            if (powerSaverChangeReceiver == null) {
                powerSaverChangeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        checkPowerSaverMode();
                    }
                };
                final IntentFilter powerSaverChangeFilter = new IntentFilter();
                powerSaverChangeFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
                registerReceiver(powerSaverChangeReceiver, powerSaverChangeFilter);
            }
            // Pushes the current power-save state right away, so the renderer does not wait for
            // the first broadcast.
            checkPowerSaverMode();
            if (lockScreenVisibleReceiver == null) {
                lockScreenVisibleReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            // USER_PRESENT means unlocked, so the lock screen is hidden.
                            // SCREEN_OFF marks it visible. SCREEN_ON hides it only when the
                            // keyguard is not locked, and otherwise leaves the visible state set
                            // at SCREEN_OFF.
                            if (Objects.equals(intent.getAction(), Intent.ACTION_USER_PRESENT)) {
                                lockScreenVisibleChanged(false);
                            } else if (Objects.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
                                lockScreenVisibleChanged(true);
                            } else if (Objects.equals(intent.getAction(), Intent.ACTION_SCREEN_ON)) {
                                KeyguardManager kgm = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                                if (!kgm.isKeyguardLocked())
                                    lockScreenVisibleChanged(false);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                };
                final IntentFilter lockScreenChangeFilter = new IntentFilter();
                lockScreenChangeFilter.addAction(Intent.ACTION_USER_PRESENT);
                lockScreenChangeFilter.addAction(Intent.ACTION_SCREEN_OFF);
                lockScreenChangeFilter.addAction(Intent.ACTION_SCREEN_ON);
                // SCREEN_ON and SCREEN_OFF are delivered only to receivers registered at runtime,
                // which is why this is registered in code.
                registerReceiver(lockScreenVisibleReceiver, lockScreenChangeFilter);
            }
        }

        private void checkPowerSaverMode() {
            if (mRenderer == null)
                return;
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mRenderer.setLowBattery(pm.isPowerSaveMode());
        }

        private void lockScreenVisibleChanged(boolean visible) {
            if (mRenderer == null)
                return;
            mRenderer.setLockScreenVisible(visible);
        }

        public class DoubleTapGestureDetector extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Enabled double taps open settings only on the home screen. In preview, the
                // settings icon does this instead. The gesture is always reported as consumed.
                if (bDoubleTap && !isPreview())
                    openSettingsActivity();
                return true;
            }
        }
    }

    /**
     * Renders through the engine's surface instead of a window. The view is never attached, so the
     * engine drives its lifecycle with onResume, onPause and onDestroy.
     */
    public abstract class BaseSurfaceView2<RR extends BaseRenderer> extends GLSurfaceView implements Runnable {
        private final SurfaceRedrawNeededAsyncWorkaround mRedrawWorkaround = new SurfaceRedrawNeededAsyncWorkaround();
        private SurfaceHolder mSurfaceHolder;
        protected RR mRenderer;

        public BaseSurfaceView2() {
            super(BaseWallpaperService2.this);
            // GLSurfaceView requires the client version, context factory and config chooser to be
            // set before setRenderer, and setRenderMode to be called after it.
            setEGLContextClientVersion(2);
            setEGLContextFactory(new ContextFactory());
            setEGLConfigChooser(new ConfigChooser(8, 8, 8, 0, 16, 0, true));
            // Called from the constructor, so fields declared in subclasses are not yet
            // initialized when the renderer is created.
            mRenderer = getRendererInstance();
            setRenderer(mRenderer);
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            // Starts the GL thread paused until the engine becomes visible.
            onPause();
        }

        @Override
        public final SurfaceHolder getHolder() {
            if (mSurfaceHolder == null) {
                // Uses the wallpaper engine's holder so that GL draws into the wallpaper surface.
                // The holder is cached on the first call.
                mSurfaceHolder = mEngine.getSurfaceHolder();
            }
            return mSurfaceHolder;
        }

        @Override
        public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable runnable) {
            // Hands the superclass the callback returned by register, not the original runnable.
            super.surfaceRedrawNeededAsync(holder, mRedrawWorkaround.register(runnable));
        }

        @Override
        public final void run() {

        }

        public final void onDestroy() {
            // Calls GLSurfaceView's detach hook directly, which stops its rendering thread. Since
            // the view is never attached to a window, this call is what triggers that.
            super.onDetachedFromWindow();
        }

        protected abstract RR getRendererInstance();
    }
}
