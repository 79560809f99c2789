/*
 * Static helpers over default shared preferences and the system vibrator. They hold the active
 * preset id, theme and warning flags, the current preset's strength and timings, and the counters
 * behind the rating prompt and interstitial ads. loadPreset reads the stored preset back, and
 * createVibrationEffect turns it into a repeating two-step waveform. completion_qty counts toward
 * the rate prompt, and once it equals PERMANENT it unlocks the int_count counter. Two static
 * flags, shared by initAds, prepareAds and loadAds, guard start-up of the ads SDK.
 */
package apps.syrupy.vibration;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.google.android.material.color.DynamicColors;

abstract class PrefsStore {

    /**
     * When completion_qty holds this value, the rate prompt has ended; incrementCompletionCount
     * never goes past it, so the count cannot overflow.
     */
    public static final int PERMANENT = Integer.MAX_VALUE;

    static Long getActivePresetId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Long.MIN_VALUE marks no active preset, both when the key is absent and after a null was
        // stored, so a real id equal to it also reads back as null.
        long id = prefs.getLong("active_preset_id", Long.MIN_VALUE);
        if (id == Long.MIN_VALUE) return null;
        return id;
    }
    static void setActivePresetId(Context context, Long id) {
        long value = (id != null) ? id : Long.MIN_VALUE;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("active_preset_id", value);
        editor.commit();
    }

    static boolean isDynamicColorsAvailable() {
        // The version check comes first, so DynamicColors.isDynamicColorAvailable is reached only on API level S and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && DynamicColors.isDynamicColorAvailable();
    }

    static boolean isDynamicColorsEnabled(Activity activity) {
        if (!isDynamicColorsAvailable()) return false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean("dynamic_colors_enabled", false);
    }

    static void setDynamicColorsEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("dynamic_colors_enabled", enabled);
        editor.commit();
    }

    static void applyTheme(Activity activity) {
        // Does nothing when the flag is off or the platform lacks dynamic colours, since
        // isDynamicColorsEnabled checks availability first.
        if (isDynamicColorsEnabled(activity)) DynamicColors.applyToActivityIfAvailable(activity);
    }

    static void setStrengthWarningShown(Context context, boolean shown) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("noVibrationStrengthShown", shown);
        editor.commit();
    }

    static boolean isStrengthWarningShown(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("noVibrationStrengthShown", false);
    }


    static void applyKeepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    static void clearKeepScreenOn(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    static void savePreset(Context context, Preset preset) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The preset's id is not stored; loadPreset reads back these same four keys.
        editor.putInt("strength", preset.strength);
        editor.putInt("patternVibrate", preset.patternVibrate);
        editor.putInt("patternPause", preset.patternPause);
        editor.putString("patternName", preset.presetName);
        editor.commit();
    }

    static int getStrength(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults used until savePreset runs: strength 100, vibrate 100 ms, pause 50 ms and an
        // empty name.
        return prefs.getInt("strength", 100);
    }

    static int getPatternVibrate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("patternVibrate", 100);
    }

    static int getPatternPause(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("patternPause", 50);
    }

    static String getPatternName(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("patternName", "");
    }

    static void setPresetModified(Context context, boolean modified) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("presetModified", modified);
        editor.commit();
    }

    static boolean isPresetModified(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("presetModified", false);
    }

    static void setVibrationUnavailableAccepted(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("incompatible_try_anyway", value);
        editor.commit();
    }

    static long[] toWaveformTimings(Preset preset) {
        // One cycle: vibrate for patternVibrate ms, then stay off for patternPause ms, matching
        // amplitudes {amplitude, 0}.
        return new long[]{preset.patternVibrate, preset.patternPause};
    }

    static int[] toWaveformAmplitudes(Preset preset) {
        // Maps a 0–100 percentage onto the 0–255 amplitude scale: 50 gives 127.5, which rounds to
        // 128, and 100 gives 255.
        int amplitude = (int) Math.round(preset.strength * 255.0 / 100.0);
        return new int[]{amplitude, 0};
    }

    static Preset loadPreset(Context context) {
        Preset preset = new Preset();
        preset.strength = getStrength(context);
        preset.presetName = getPatternName(context);
        preset.patternPause = getPatternPause(context);
        preset.patternVibrate = getPatternVibrate(context);
        return preset;
    }

    static VibrationEffect createVibrationEffect(Context context) {
        // VibrationEffect exists only from API level O, so older devices get null and must use a
        // plain pattern.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        Preset preset = loadPreset(context);
        long[] timings = toWaveformTimings(preset);
        int[] amplitudes = toWaveformAmplitudes(preset);
        // Repeat index 0 loops the whole waveform until the vibrator is cancelled.
        return VibrationEffect.createWaveform(timings, amplitudes, 0);
    }

    static boolean hasVibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator != null && vibrator.hasVibrator();
    }

    static boolean hasAmplitudeControl(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false;
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator != null && vibrator.hasAmplitudeControl();
    }

    static int getCompletionQty(Context context) {
        return  PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("completion_qty", 0);
    }

    static boolean shouldPromptRate(Context context) {
        // True from the fifth completion until the prompt ends: 5 gives true, and PERMANENT gives
        // false.
        return (getCompletionQty(context) >= 5) && (getCompletionQty(context) < PERMANENT);
    }


    static void incrementCompletionCount(Context context) {
        // At PERMANENT the count stays put; below it, each call adds 1.
        if (getCompletionQty(context) < PERMANENT) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt("completion_qty", getCompletionQty(context) + 1);
            editor.commit();
        }
    }

    public static void incrementIntCount(Context context) {
        // int_count only starts counting after the rate prompt has ended, that is, once
        // completion_qty equals PERMANENT.
        if (getCompletionQty(context) < PERMANENT) return;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("int_count", pref.getInt("int_count", 0) + 1);
        editor.commit();
    }
    public static void recordInterstitialShown(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("int_count", 0);
        editor.commit();
    }

    static void resetCompletionCount(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("completion_qty", 0);
        editor.commit();
    }

    static void setCompletionQtyMax(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("completion_qty", PERMANENT);
        editor.commit();
    }

    public static boolean isInterstitialAllowed(Context context) {
        if (getCompletionQty(context) < PERMANENT) {return false;}
        // Needs the ended prompt and at least three incrementIntCount calls since
        // recordInterstitialShown last zeroed int_count.
        return (PreferenceManager.getDefaultSharedPreferences(context).getInt("int_count", 0) >= 3);
    }

    /**
     * adsInitialized becomes true only after a non-null initialization status, and from then on
     * loadAds does nothing.
     */
    private static boolean adsInitialized = false;
    /**
     * True while an initialize call started here is still waiting for its callback.
     */
    private static boolean adsInitializing = false;

    static void initAds(Activity activity) {
        // Needs one of the two consent forms. With neither, nothing starts and adsInitialized
        // stays false.
        if (ConsentHelper.allowsPersonalizedAds(activity) || ConsentHelper.allowsNonPersonalizedAds(activity)) {
            // No flag is checked before starting, so each call with consent starts another
            // initialization.
            adsInitializing = true;
            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // A null status leaves adsInitialized false, so a later loadAds may try again;
                    // adsInitializing is cleared in either case.
                    if (initializationStatus != null) {
                        adsInitialized = true;
                        MobileAds.setAppVolume(0.501f);
                    }

                    adsInitializing = false;
                }
            });
        }
    }

    static void prepareAds(Activity activity) {
        // The same consent and initialized check is repeated inside loadAds.
        if ((ConsentHelper.allowsPersonalizedAds(activity) || ConsentHelper.allowsNonPersonalizedAds(activity)) && !adsInitialized) {
            loadAds(activity);
        }
    }

    static void loadAds(Activity activity) {
        if ((ConsentHelper.allowsPersonalizedAds(activity) || ConsentHelper.allowsNonPersonalizedAds(activity)) && !adsInitialized) {
            // While an initialization is pending, a call only clears this flag and starts nothing.
            // Example: initAds sets it true, the first loadAds sets it false, and the second
            // loadAds starts a new initialize.
            if (adsInitializing) {
                adsInitializing = false;
            }
            else {
                adsInitializing = true;

                MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        if (initializationStatus!= null) {
                            adsInitialized = true;
                            MobileAds.setAppVolume(0.501f);
                        }
                        adsInitializing = false;
                    }
                });

            }
        }
    }

}
