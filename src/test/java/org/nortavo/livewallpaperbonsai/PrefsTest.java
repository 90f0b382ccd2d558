/*
 * Exercises the bonsai settings screen under Robolectric. It checks that every option, the about
 * link and the ad banner are present. It also checks that choices and Prefs' static helpers store
 * and read values as the wallpaper expects. Each test reads the shared preferences file of the
 * screen's preference manager. A choice is made through ListPreference.setValue, and the main
 * looper is then idled so change listeners finish before any assertion.
 */
package org.nortavo.livewallpaperbonsai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.ListPreference;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.ColorMode;
import org.nortavo.livewallpapertulips.common.bonsai.CameraMode;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    /**
     * JUnit creates a new instance for each test method, so every test starts with a freshly
     * set-up activity.
     */
    private final Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
    private final SharedPreferences preferences = prefs.getPreferenceManager().getSharedPreferences();

    @Test
    public void screenShowsEveryOptionAboutAndTheBanner() {
        assertTrue(prefs.findViewById(R.id.adView) instanceof AdView);
        for (String key : new String[] {"tree", "landscape", "pot", "speed", "camera_mode", "dust", "rays", "vignette",
                "limitfps", "random", "blurred_lock", "silhouette", "bgcolor", "color_mode", "doubletap"})
            assertNotNull(key, prefs.findPreference(key));
        assertEquals(About.class.getName(), prefs.findPreference("about").getIntent().getComponent().getClassName());
        // Confirms the screen writes to the same named file, Prefs.PREFERENCES, that the wallpaper
        // engine reads.
        assertEquals(Prefs.PREFERENCES, prefs.getPreferenceManager().getSharedPreferencesName());
    }

    private void choose(String key, String value) {
        ((ListPreference) prefs.findPreference(key)).setValue(value);
        WallpaperHost.idle();
    }

    @Test
    public void choosingATreeKeepsOrReplacesTheLandscape() {
        choose("landscape", "0");
        // Tree 4 after landscape 0 must end with landscape 3 or 4. Tree 1 after landscape 2 must
        // keep 2. Choosing a tree therefore changes the landscape only when the current one is not
        // allowed for it.
        choose("tree", "4");
        assertTrue(Arrays.asList("3", "4").contains(preferences.getString("landscape", null)));

        choose("landscape", "2");
        choose("tree", "1");
        assertEquals("2", preferences.getString("landscape", null));
    }

    @Test
    public void chosenBackgroundColourIsStoredAsAnInt() {
        // Before any choice, getBgColor must return the declared default.
        assertEquals(Prefs.OPT_BGCOLOR_DEF, Prefs.getBgColor(preferences));
        // The string choice must be stored as an int. 0xff000000 is -16777216 as a Java int, which
        // is what getInt returns.
        choose("bgcolor", "#FF000000");
        assertEquals(0xff000000, preferences.getInt("bgcolor", 0));
        assertEquals(Integer.valueOf(0xff000000), Prefs.getBgColor(preferences));
    }

    @Test
    public void randomizeWritesANewTreeAndPotAndACompatibleLandscape() {
        preferences.edit().putString("tree", "2").putString("pot", "1").putString("landscape", "1").commit();
        // The start is tree 2, pot 1 and landscape 1. The result must be a different tree and pot,
        // and a landscape listed in compatibleBackgrounds for the new tree.
        Prefs.randomize(preferences, prefs.getResources());

        String tree = preferences.getString("tree", null);
        assertNotEquals("2", tree);
        assertNotEquals("1", preferences.getString("pot", null));
        assertTrue(Arrays.asList(Prefs.compatibleBackgrounds.get(tree)).contains(preferences.getString("landscape", null)));
    }

    @Test
    public void modesFallBackForUnknownValues() {
        // Stored values differ from the enum names. "random" must map to RandomPositions, and
        // "grayscale" to Grayscale, since ColorMode.fromString ignores case. Unknown values must
        // fall back to Rotating and Normal.
        preferences.edit().putString("camera_mode", "random").putString("color_mode", "grayscale").commit();
        assertEquals(CameraMode.RandomPositions, Prefs.getCameraMode(preferences));
        assertEquals(ColorMode.Grayscale, Prefs.getColorMode(preferences));
        preferences.edit().putString("camera_mode", "rotating").commit();
        assertEquals(CameraMode.Rotating, Prefs.getCameraMode(preferences));
        preferences.edit().putString("camera_mode", "spiral").putString("color_mode", "neon").commit();
        assertEquals(CameraMode.Rotating, Prefs.getCameraMode(preferences));
        assertEquals(ColorMode.Normal, Prefs.getColorMode(preferences));
    }
}
