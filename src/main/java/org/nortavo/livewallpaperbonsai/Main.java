/*
 * Launcher activity that points the common MainActivity at the Wallpaper2 class.
 */
package org.nortavo.livewallpaperbonsai;

import org.nortavo.livewallpapertulips.common.MainActivity;

public class Main extends MainActivity {
    @Override
    protected Class<?> getWallpaperClass() {
        return Wallpaper2.class;
    }
}
