/*
 * Builds the about screen from the about layout. It fills the version line from the package's
 * version name, and it asks the subclass through isFullVersion whether to show the full-version
 * view. When that view is shown, a click on it opens the store page of the package that
 * getFullVersionPackageName returns.
 */
package org.nortavo.livewallpapertulips.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the app's name and version; a version that is not the full one also offers the full
 * version's store page.
 */
public abstract class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // If the package lookup fails, the exception is swallowed and the version text keeps
        // whatever the layout gives it.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.version)).setText(getString(R.string.version, versionName));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // isFullVersion returns a Boolean, so a null result would throw when it is unboxed here.
        if (!isFullVersion()) {
            View fullVersion = findViewById(R.id.full_version);
            fullVersion.setVisibility(View.VISIBLE);
            fullVersion.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getFullVersionPackageName()))));
        }
    }

    protected abstract Boolean isFullVersion();

    protected abstract String getFullVersionPackageName();
}
