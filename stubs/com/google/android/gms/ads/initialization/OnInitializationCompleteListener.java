// Stand-in for the ad service's SDK (not rebuilt here): only the member Prefs implements.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
