/*
 * Bonsai renderer that keeps all of BonsaiFullRenderer's behaviour and only replaces scene
 * randomizing with Prefs.randomize on its own preferences and resources.
 */
package org.nortavo.livewallpaperbonsai;

import android.content.Context;

import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.bonsai.BonsaiFullRenderer;

public class BonsaiRendererFull extends BonsaiFullRenderer {

    public BonsaiRendererFull(Context context, IWallpaper wallpaperService) {
        super(context, wallpaperService);
    }

    @Override
    protected void randomizeScene()
    {
        Prefs.randomize(preferences, resources);
    }
}
