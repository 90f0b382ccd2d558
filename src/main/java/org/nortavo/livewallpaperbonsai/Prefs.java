/*
 * Settings screen and static accessors for the bonsai wallpaper's options, all held in the shared
 * preferences file named by PREFERENCES. The activity binds its preference list to that file,
 * shows an ad below it and listens for changes; when the tree changes, updateScene makes sure the
 * stored landscape is one that compatibleBackgrounds allows for that tree. The static getters turn
 * stored values into typed settings with defaults, so readers such as the wallpaper engine never
 * see a missing key. randomize is called from the renderer; it picks a different tree and pot and,
 * where the map allows, a landscape, and commits them in one edit.
 */
package org.nortavo.livewallpaperbonsai;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.nortavo.livewallpapertulips.common.ColorMode;
import org.nortavo.livewallpapertulips.common.bonsai.CameraMode;

public class Prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Returns the XML resource whose preferences onCreate adds; a subclass can override it to show
     * a different screen.
     */
    protected int getSettingsResource(){ return R.xml.settings; }

    /**
     * Defaults the static getters return when a key has never been written.
     */
    private static final boolean OPT_INTERACTIVE_DEF = false;
    private static final boolean OPT_RANDOM_DEF = false;

    private static final boolean OPT_DOUBLETAP_DEF = true;
    private static final boolean OPT_ROTATE_DEF = true, OPT_AUTOROTATE_DEF = true, OPT_ANTIALIASING_DEF = true;

    /**
     * List options are stored as strings, so their defaults are strings and the getters parse them
     * as needed.
     */
    private static final String OPT_SPEED_DEF = "1.0";
    private static final String OPT_LANDSCAPE_DEF = "0";
    private static final String OPT_TREE_DEF = "0";
    private static final String OPT_POT_DEF = "1";
    private static final int OPT_VIDEOVIEWS_DEF = 0;
    public static final String OPT_CAMERA_MODE_DEF = "rotating";

    private static final Boolean OPT_LIMIT_FPS_DEF = true;
    private static final Boolean OPT_DUST_DEF = true;
    private static final Boolean OPT_VIGNETTE_DEF = true;
    private static final Boolean OPT_RAYS_DEF = true;
    private static final Boolean OPT_BLURRED_LOCK_DEF = true;
    private static final Boolean OPT_SILHOUETTE_DEF = false;
    /**
     * The background colour is stored as an int rather than a string, which is why getBgColor
     * reads it with getInt.
     */
    public static final Integer OPT_BGCOLOR_DEF = 0xff3d61c7;
    private static final String OPT_COLOR_MODE_DEF = "normal";

    /**
     * Name of the preferences file; it equals APPLICATION_ID, which Wallpaper opens through
     * getPackageName(), so the settings screen and the engine share one file.
     */
    public static final String PREFERENCES = "org.nortavo.livewallpaperbonsai";

    /**
     * Keys in that file; the wallpaper engine switches on these same constants to route each
     * change to the renderer.
     */
    public static final String OPT_INTERACTIVE = "dream_interactive";
    public static final String OPT_ROTATE = "rotate";
    public static final String OPT_AUTOROTATE = "autorotate";
    public static final String OPT_ANTIALIASING = "aa";
    public static final String OPT_RANDOM = "random";

    public static final String OPT_SPEED = "speed";
    public static final String OPT_TREE = "tree";
    public static final String OPT_LANDSCAPE = "landscape";

    public static final String OPT_POT = "pot";
    public static final String OPT_DUST = "dust";
    public static final String OPT_RAYS = "rays";
    public static final String OPT_VIGNETTE = "vignette";
    public static final String OPT_LIMIT_FPS = "limitfps";
    public static final String OPT_BLURRED_LOCK = "blurred_lock";
    public static final String OPT_SILHOUETTE = "silhouette";
    public static final String OPT_BGCOLOR = "bgcolor";
    public static final String OPT_COLOR_MODE = "color_mode";

    public static final String OPT_CAMERA_MODE = "camera_mode";

    public static final String OPT_VIDEOVIEWS = "videoviews";
    public static final String OPT_DOUBLETAP = "doubletap";

    // Landscapes that can be shown with each tree, keyed by tree value
    public static Map<String, String[]> compatibleBackgrounds = new HashMap<String, String[]>();
    static {
        // Trees 4 and 6 get landscapes of their own. A tree value that is missing from the map
        // yields null, which both randomize and updateScene treat as no constraint, leaving the
        // landscape unchanged.
        compatibleBackgrounds.put("0", new String[] {"0", "1", "2"});
        compatibleBackgrounds.put("1", new String[] {"0", "1", "2"});
        compatibleBackgrounds.put("2", new String[] {"0", "1", "2"});
        compatibleBackgrounds.put("3", new String[] {"0", "1", "2"});
        compatibleBackgrounds.put("4", new String[] {"3", "4"});
        compatibleBackgrounds.put("5", new String[] {"0", "1", "2"});
        compatibleBackgrounds.put("6", new String[] {"5"});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before addPreferencesFromResource so the preferences load from and save to
        // PREFERENCES instead of the default file.
        getPreferenceManager().setSharedPreferencesName(PREFERENCES);
        addPreferencesFromResource(getSettingsResource());
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // The layout has to contain both the list view for the preferences and the view with id
        // adView that initializeAds looks up.
        setContentView(R.layout.prefs_with_ads);
        // Runs after setContentView because findViewById needs that layout in place.
        initializeAds();
    }

    protected void initializeAds(){
        // Starts the Mobile Ads SDK; the completion callback is empty, so the ad request below is
        // made without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Devices in this list receive test ads rather than live ones.
        List<String> testDeviceIds = Arrays.asList("YOUR_TEST_DEVICE_ID");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here means tree changes made while the screen is paused do not reach
        // updateScene.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a tree change can make the stored landscape invalid, so every other key is ignored
        // here.
        if (key.equals(OPT_TREE))
            updateScene(sharedPreferences, getResources());
    }

    /**
     * Looks up each string named prefix + "category_value"; an entry is null
     * where no such resource exists.
     */
    private String[] getLocalizedSettingNames(String[] array, String prefix, String category)
    {
        String[] settings = new String[array.length];
        for (int i = 0; i < array.length; i++)
            settings[i] = getLocalizedStringByName(prefix, category + "_" + array[i]);

        return settings;
    }

    /**
     * Resolves a string resource by its name at run time; getIdentifier returns 0 when no resource
     * has that name, and that case becomes null.
     */
    private String getLocalizedStringByName(String prefix, String name)
    {
        int id = getResources().getIdentifier(prefix + name, "string", this.getPackageName());

        if (id != 0) return getResources().getString(id);
        return null;
    }

    /**
     * Picks a new tree and pot that always differ from the current ones, then a landscape from the
     * new tree's compatible list, and writes all three in one commit. The commit writes
     * synchronously and notifies listeners such as the engine.
     */
    public static void randomize(SharedPreferences sharedPreferences, Resources resources)
    {
        Random rand = new Random();

        SharedPreferences.Editor editor = sharedPreferences.edit();

        String[] tree_values = resources.getStringArray(R.array.tree_values);
        String[] pot_values = resources.getStringArray(R.array.pot_values);

        // A stored value that is missing from the array gives -1, so the choice below then starts
        // from index 0.
        int currentTree = findIndexInArray(tree_values, sharedPreferences.getString(OPT_TREE, OPT_TREE_DEF));
        int currentPot = findIndexInArray(pot_values, sharedPreferences.getString(OPT_POT, OPT_POT_DEF));

        // The offset runs from 1 to length-2, so the result never equals the current index. For
        // example, with 7 trees and current index 2, nextInt(5) gives 0..4, so the tree lands on
        // 3, 4, 5, 6 or 0. Because nextInt needs a positive bound, both arrays must have at least
        // three entries.
        int tree = (currentTree + 1 + rand.nextInt(tree_values.length - 2)) % tree_values.length;
        int pot = (currentPot + 1 + rand.nextInt(pot_values.length - 2)) % pot_values.length;

        editor.putString(OPT_TREE, tree_values[tree]);
        editor.putString(OPT_POT, pot_values[pot]);

        // Keyed by the new tree's value, so the landscape is chosen for the tree just picked, not
        // the old one.
        String[] backgrounds = compatibleBackgrounds.get(tree_values[tree]);

        if (backgrounds != null)
        {
            int currentLandscape = findIndexInArray(backgrounds, sharedPreferences.getString(OPT_LANDSCAPE, OPT_LANDSCAPE_DEF));
            // The bound is at least 1, so for lists of up to three entries the step is exactly
            // one. {"3","4"} swaps to the other entry, {"5"} stays "5", and in {"0","1","2"} "1"
            // moves to "2". A landscape not in the list counts as index 0 and so moves to the
            // second entry, or the only one.
            int landscape = (Math.max(currentLandscape, 0) + 1 + rand.nextInt(Math.max(backgrounds.length - 2, 1))) % backgrounds.length;
            editor.putString(OPT_LANDSCAPE, backgrounds[landscape]);
        }

        editor.commit();
    }

    /**
     * Keeps the landscape valid for the stored tree. If the current landscape is not in the tree's
     * list, a random compatible one is set through the ListPreference, which saves it and so
     * notifies listeners under the landscape key. The stored tree must be in tree_values, or the
     * -1 index throws ArrayIndexOutOfBoundsException.
     */
    public void updateScene(SharedPreferences sharedPreferences, Resources resources)
    {
        Random rand = new Random();

        String[] tree_values = resources.getStringArray(R.array.tree_values);

        int tree = findIndexInArray(tree_values,
                sharedPreferences.getString(OPT_TREE, OPT_TREE_DEF));

        String[] backgrounds = compatibleBackgrounds.get(tree_values[tree]);
        if (backgrounds != null)
        {
            String landscape = sharedPreferences.getString(OPT_LANDSCAPE, OPT_LANDSCAPE_DEF);
            int landscapeIndex = findIndexInArray(backgrounds, landscape);

            // Current landscape doesn't fit the new tree, pick a compatible one
            if (landscapeIndex == -1)
            {
                // Any entry of the list may be chosen, since the current landscape matches none of
                // them.
                landscapeIndex = rand.nextInt(backgrounds.length);
                ListPreference landscapePref = (ListPreference)findPreference(OPT_LANDSCAPE);
                landscapePref.setValue(backgrounds[landscapeIndex]);
            }
        }
    }

    /**
     * Linear search by equals that returns the first match, or -1 when the value is absent. A null
     * value matches nothing, but a null entry in the array would throw.
     */
    private static int findIndexInArray(String[] array, String value)
    {
        for (int i = 0; i < array.length; i++)
            if (array[i].equals(value))
                return i;

        return -1;
    }

    public static boolean getInteractive(SharedPreferences sharedPreferences)
    {
        return  sharedPreferences.getBoolean(OPT_INTERACTIVE, OPT_INTERACTIVE_DEF);
    }

    public static boolean getAntialiasing(SharedPreferences sharedPreferences)
    {
        return sharedPreferences.getBoolean(OPT_ANTIALIASING, OPT_ANTIALIASING_DEF);
    }

    public static boolean getDoubleTap(SharedPreferences sharedPreferences)
    {
        return sharedPreferences.getBoolean(OPT_DOUBLETAP, OPT_DOUBLETAP_DEF);
    }

    public static boolean getRotate(SharedPreferences sharedPreferences)
    {
        return sharedPreferences.getBoolean(OPT_ROTATE, OPT_ROTATE_DEF);
    }

    public static boolean getAutoRotate(SharedPreferences sharedPreferences){
        return sharedPreferences.getBoolean(OPT_AUTOROTATE, OPT_AUTOROTATE_DEF);
    }

    public static float getSpeed(SharedPreferences sharedPreferences){
        // Throws NumberFormatException if the stored string is not a number; getTree and
        // getLandscape behave the same way with integers.
        return Float.parseFloat(sharedPreferences.getString(OPT_SPEED, OPT_SPEED_DEF));
    }

    public static int getTree(SharedPreferences sharedPreferences){
        return Integer.parseInt(sharedPreferences.getString(OPT_TREE, OPT_TREE_DEF));
    }
    public static int getLandscape(SharedPreferences sharedPreferences){
        return  Integer.parseInt(sharedPreferences.getString(OPT_LANDSCAPE, OPT_LANDSCAPE_DEF));
    }

    /**
     * Unlike tree and landscape, the pot is returned as the raw stored string.
     */
    public static String getPot(SharedPreferences sharedPreferences){
        return sharedPreferences.getString(OPT_POT, OPT_POT_DEF);
    }

    public static boolean getDust(SharedPreferences sharedPreferences){
        return sharedPreferences.getBoolean(OPT_DUST, OPT_DUST_DEF);
    }
    public static boolean getRays(SharedPreferences sharedPreferences){
        return sharedPreferences.getBoolean(OPT_RAYS, OPT_RAYS_DEF);
    }

    public static boolean getVignette(SharedPreferences sharedPreferences){
        return sharedPreferences.getBoolean(OPT_VIGNETTE, OPT_VIGNETTE_DEF);
    }

    public static boolean getLimitFPS(SharedPreferences sharedPreferences){
        return sharedPreferences.getBoolean(OPT_LIMIT_FPS, OPT_LIMIT_FPS_DEF);
    }

    public static boolean getRandomize(SharedPreferences sharedPreferences){
        return sharedPreferences.getBoolean(OPT_RANDOM, OPT_RANDOM_DEF);
    }

    /**
     * "rotating" and any unrecognized value map to Rotating; only "random" selects
     * RandomPositions.
     */
    public static CameraMode getCameraMode(SharedPreferences sharedPreferences){
        String mode = sharedPreferences.getString(OPT_CAMERA_MODE, OPT_CAMERA_MODE_DEF);

        if (mode.equals(OPT_CAMERA_MODE_DEF))
        {
            return CameraMode.Rotating;
        }
        else if (mode.equals("random"))
        {
            return CameraMode.RandomPositions;
        }
        else
        {
            return CameraMode.Rotating;
        }
    }

    public static boolean getBlurredLock(SharedPreferences sharedPreferences){
        return sharedPreferences.getBoolean(OPT_BLURRED_LOCK, OPT_BLURRED_LOCK_DEF);
    }

    public static boolean getSilhouette(SharedPreferences sharedPreferences){
        return sharedPreferences.getBoolean(OPT_SILHOUETTE, OPT_SILHOUETTE_DEF);
    }

    public static Integer getBgColor(SharedPreferences sharedPreferences){
        return sharedPreferences.getInt(OPT_BGCOLOR, OPT_BGCOLOR_DEF);
    }

    public static ColorMode getColorMode(SharedPreferences sharedPreferences){
        // Turning the stored name into a mode is left to ColorMode.fromString.
        return ColorMode.fromString(sharedPreferences.getString(OPT_COLOR_MODE, OPT_COLOR_MODE_DEF));
    }
}
