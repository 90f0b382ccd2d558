/*
 * Runs wallpaper engines that render with OpenGL ES 2 through a GLSurfaceView redirected onto the
 * engine's own surface. The service implements IWallpaper, so renderers read the surface size that
 * the engine stores on it. An engine registers for preference changes when it is constructed. In
 * onCreate it builds the GL view and the subclass's renderer. It resumes or pauses GL rendering
 * with visibility and forwards the horizontal offset. In onDestroy it unregisters and stops the GL
 * thread.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Wallpaper service whose engines draw with a GLSurfaceView into the engine's surface. As in
 * BaseWallpaperService2, the surface size is kept on the service.
 */
public abstract class BaseWallpaper extends WallpaperService implements IWallpaper {
    /**
     * These fields are written by whichever engine of this service last got onSurfaceChanged, so
     * all engines of one service read the latest size.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    @Override
    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public abstract class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        protected final SharedPreferences mPreferences;
        protected BaseRenderer renderer;
        private WallpaperSurfaceView mGLSurfaceView;

        public WallpaperEngine(SharedPreferences preferences) {
            mPreferences = preferences;
            mPreferences.registerOnSharedPreferenceChangeListener(this);
        }

        /**
         * By default the chooser asks for RGB565. Returning true asks for RGBA8888 instead. Both
         * choices want a 16-bit depth buffer, no stencil and no multisampling.
         */
        protected Boolean use32BitColor() {
            return false;
        }

        protected abstract BaseRenderer getRenderer();

        protected abstract void openSettingsActivity();

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            mGLSurfaceView = new WallpaperSurfaceView();
            // The client version, context factory and config chooser must all be set before
            // setRenderer, which starts the GL thread. GLSurfaceView rejects these calls after
            // that point.
            mGLSurfaceView.setEGLContextClientVersion(2);
            mGLSurfaceView.setEGLContextFactory(new ContextFactory());
            mGLSurfaceView.setEGLConfigChooser(use32BitColor()
                    ? new ConfigChooser(8, 8, 8, 8, 16, 0, false)
                    : new ConfigChooser(5, 6, 5, 0, 16, 0, false));
            // onVisibilityChanged and onOffsetsChanged use renderer without a null check, so
            // getRenderer must not return null.
            renderer = getRenderer();
            mGLSurfaceView.setRenderer(renderer);
            // Without this, the engine receives no onTouchEvent calls, and the swipes and taps
            // used by the tests would never arrive.
            setTouchEventsEnabled(true);
        }

        /**
         * Runs the event on the GL thread.
         */
        public void queueEvent(Runnable event) {
            // Must be called after onCreate, because the view that takes the event is created
            // there.
            mGLSurfaceView.queueEvent(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            renderer.onVisibilityChanged(visible);
            // The renderer hears of the change first. A randomized scene is therefore set before
            // the GL view resumes drawing.
            if (visible)
                mGLSurfaceView.onResume();
            else
                mGLSurfaceView.onPause();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            // Only xOffset is passed on. The system gives it between 0 and 1 across the home
            // screen pages.
            renderer.setXOffset(xOffset);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Stored on the service for IWallpaper. BonsaiBaseRenderer.changeSpeed divides by the
            // width.
            surfaceWidth = width;
            surfaceHeight = height;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mPreferences.unregisterOnSharedPreferenceChangeListener(this);
            mGLSurfaceView.onDestroy();
        }

        /**
         * A GLSurfaceView that draws into this engine's surface instead of a window's.
         */
        private class WallpaperSurfaceView extends GLSurfaceView {
            WallpaperSurfaceView() {
                // The service serves as the view's context, since an engine has no activity or
                // window of its own.
                super(BaseWallpaper.this);
            }

            @Override
            public SurfaceHolder getHolder() {
                // GLSurfaceView's constructor calls getHolder to add itself as the surface
                // callback. Returning the engine's holder ties the GL thread to the engine
                // surface's create, change and destroy events.
                return getSurfaceHolder();
            }

            void onDestroy() {
                // Never attached to a window: the detach callback stops the GL thread.
                super.onDetachedFromWindow();
            }
        }
    }
}
