/*
 * Chooses the EGL config a GLSurfaceView renders with. The constructor builds a fixed list of
 * minimum channel, depth and stencil sizes plus the ES 2 renderable bit. Each attempt appends
 * optional extra attributes and the EGL_NONE terminator, then asks EGL for a single match. An
 * attempt that finds nothing returns null, so the caller can fall back or throw.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLSurfaceView;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2 config with at least the given channel, depth and stencil sizes. With
 * multisampling asked for, a 4x multisampled config is tried first, then one without.
 */
public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * EGL10 has no constant for the ES 2 renderable bit, so it is declared here.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int[] MULTISAMPLE = {EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 4};
    private final int[] mAttributes;
    private final boolean mMultisample;

    public ConfigChooser(int r, int g, int b, int a, int depth, int stencil, boolean multisample) {
        mAttributes = new int[] {EGL10.EGL_RED_SIZE, r, EGL10.EGL_GREEN_SIZE, g, EGL10.EGL_BLUE_SIZE, b,
                EGL10.EGL_ALPHA_SIZE, a, EGL10.EGL_DEPTH_SIZE, depth, EGL10.EGL_STENCIL_SIZE, stencil,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT};
        mMultisample = multisample;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Without multisampling, config starts null, so only the plain attempt runs.
        EGLConfig config = mMultisample ? chooseConfig(egl, display, MULTISAMPLE) : null;
        if (config == null)
            config = chooseConfig(egl, display, new int[0]);
        if (config == null)
            throw new IllegalArgumentException("No EGL config matches");
        return config;
    }

    private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, int[] extra) {
        // The base list has 14 ints. With MULTISAMPLE's 4 ints the array is 19 long: the extras
        // sit at 14 to 17 and EGL_NONE at 18. copyOf pads with zeros, so that last slot must be
        // set.
        int[] attributes = Arrays.copyOf(mAttributes, mAttributes.length + extra.length + 1);
        System.arraycopy(extra, 0, attributes, mAttributes.length, extra.length);
        attributes[attributes.length - 1] = EGL10.EGL_NONE;
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first of EGL's sorted matches is requested, and count tells whether any config
        // matched.
        egl.eglChooseConfig(display, attributes, configs, 1, count);
        return count[0] > 0 ? configs[0] : null;
    }
}
