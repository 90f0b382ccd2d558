package org.nortavo.livewallpapertulips.common;

import android.content.Context;

/**
 * What a renderer may ask of the wallpaper service that owns it.
 */
public interface IWallpaper {
    Context getContext();

    int getSurfaceWidth();

    int getSurfaceHeight();
}
