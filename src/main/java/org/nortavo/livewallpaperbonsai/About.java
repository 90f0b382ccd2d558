/*
 * About screen from the common AboutActivity, set up to report itself as the full version, so no
 * separate full-version package is needed.
 */
package org.nortavo.livewallpaperbonsai;

import android.os.Bundle;

import org.nortavo.livewallpapertulips.common.AboutActivity;

public class About extends AboutActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Boolean isFullVersion(){
        return true;
    }
    @Override
    protected String getFullVersionPackageName(){
        return "";
    }
}
