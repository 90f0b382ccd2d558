// Stand-in for the ad service's SDK (not rebuilt here): only the type Prefs names.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
