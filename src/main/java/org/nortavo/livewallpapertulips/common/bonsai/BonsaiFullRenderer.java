package org.nortavo.livewallpapertulips.common.bonsai;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.IWallpaper;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the scene's drawing, which is a renderer and not rebuilt here: each frame is
 * cleared to the background colour and, in preview, the settings icon is one solid white square
 * where BaseWallpaperService2 has its hit box. The other settings are only kept as state.
 */
public abstract class BonsaiFullRenderer extends BonsaiBaseRenderer {
    public BonsaiFullRenderer(Context context, IWallpaper wallpaper) {
        super(context, wallpaper);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(Color.red(bgColor) / 255f, Color.green(bgColor) / 255f, Color.blue(bgColor) / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (engine != null && engine.isPreview()) {
            int height = getScreenHeight();
            int iconSize = (int) (0.045f * height * 1.05f);
            // GL counts y from the bottom: the icon's centre is a quarter of the height from the top.
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor(getScreenWidth() / 2 - iconSize, (int) (height * 0.75f) - iconSize, 2 * iconSize, 2 * iconSize);
            GLES20.glClearColor(1f, 1f, 1f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
    }
}
