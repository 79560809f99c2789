/*
 * Exercises the main screen end to end. A pattern saved through PrefsStore is shown by the sliders
 * and labels, slider and randomize changes flow into currentPreset, and Start saves the pattern
 * and asks for VibrationService. Robolectric only records that request, so runService builds the
 * service from the recorded intent, letting the shadow vibrator see its pattern. The remaining
 * tests cover screen-off restarts, stopping by slider or menu, the dynamic colours switch and the
 * button drawables.
 */
package apps.syrupy.vibration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.VibrationEffect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

public class MainScreenTest extends AppTestBase {

    /**
     * Writes the pattern as PrefsStore's current preset; an empty name stands for an unnamed
     * pattern, which leaves the preset label hidden.
     */
    private void savePattern(String name, int strength, int vibrate, int pause) {
        Preset preset = new Preset();
        preset.presetName = name;
        preset.strength = strength;
        preset.patternVibrate = vibrate;
        preset.patternPause = pause;
        PrefsStore.savePreset(app, preset);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int progress(MainActivity activity, int id) {
        return ((SeekBar) activity.findViewById(id)).getProgress();
    }

    /** The running service, as the host starts it from the activity's request. */
    private ServiceController<VibrationService> runService(MainActivity activity) {
        // The activity's request is taken from the shadow queue; asserting its class makes a
        // missing or wrong start fail here rather than in the build.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(VibrationService.class.getName(), started.getComponent().getClassName());
        // startCommand with flags 0 and start id 1 runs onStartCommand as for a first start.
        return Robolectric.buildService(VibrationService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void startShowsTheSavedPattern() {
        savePattern("", 40, 300, 200);
        MainActivity activity = launch();
        assertEquals(40, progress(activity, R.id.seekBarStrength));
        assertEquals("40%", text(activity, R.id.textStrength));
        assertEquals("Vibrate: 300 ms", text(activity, R.id.textVibrateDuration));
        // The pause slider's progress is the pause in milliseconds, 200 here, while the vibrate
        // slider is checked only through its label.
        assertEquals(200, progress(activity, R.id.seekBarPause));
        assertEquals("Pause: 200 ms", text(activity, R.id.textPauseDuration));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekBarStrength).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textPreset).getVisibility());
    }

    @Test
    public void withoutAmplitudeControlTheStrengthRowIsHidden() {
        vibrator.setHasAmplitudeControl(false);
        MainActivity activity = launch();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.seekBarStrength).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textStrength).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textVibrationStrength).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekBarVibrate).getVisibility());
    }

    @Test
    public void draggingSlidersChangesThePatternAndMarksANamedPresetModified() {
        savePattern("Walk", 50, 100, 50);
        // Id 1 is marked active so that the label names the preset and later edits are flagged as
        // modifications.
        PrefsStore.setActivePresetId(app, 1L);
        MainActivity activity = launch();
        assertEquals("Preset: Walk", text(activity, R.id.textPreset));
        for (int id : new int[]{R.id.seekBarStrength, R.id.seekBarVibrate, R.id.seekBarPause}) {
            View bar = activity.findViewById(id);
            // A SeekBar acts on arrow keys only when focused; each right press moves it by its key
            // increment, so the test does not assert the exact step.
            bar.requestFocus();
            bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        int strength = progress(activity, R.id.seekBarStrength);
        int vibrate = progress(activity, R.id.seekBarVibrate);
        int pause = progress(activity, R.id.seekBarPause);
        assertTrue(strength > 50 && vibrate > 100 && pause > 50);
        // Each new slider value reaches currentPreset and is shown in its label's own format.
        assertEquals(strength, activity.currentPreset.strength);
        assertEquals(strength + "%", text(activity, R.id.textStrength));
        assertEquals(vibrate, activity.currentPreset.patternVibrate);
        assertEquals("Vibrate: " + vibrate + " ms", text(activity, R.id.textVibrateDuration));
        assertEquals(pause, activity.currentPreset.patternPause);
        assertEquals("Pause: " + pause + " ms", text(activity, R.id.textPauseDuration));
        assertEquals("Preset: Walk (modified)", text(activity, R.id.textPreset));
        assertTrue(PrefsStore.isPresetModified(app));
    }

    @Test
    public void randomizeChangesVibrateAndPause() {
        // Starting both at 1000 lets the test see that randomize picked new, smaller values.
        savePattern("Walk", 50, 1000, 1000);
        PrefsStore.setActivePresetId(app, 1L);
        MainActivity activity = launch();
        activity.findViewById(R.id.buttonRandomize).performClick();
        assertTrue(activity.currentPreset.patternVibrate < 1000);
        assertTrue(activity.currentPreset.patternPause < 1000);
        // The stored vibrate time is the slider's progress raised to at least 1, so a zero
        // progress would give 1 ms.
        assertEquals(Math.max(1, progress(activity, R.id.seekBarVibrate)), activity.currentPreset.patternVibrate);
        assertEquals("Pause: " + activity.currentPreset.patternPause + " ms", text(activity, R.id.textPauseDuration));
        assertEquals("Preset: Walk (modified)", text(activity, R.id.textPreset));
        assertTrue(activity.presetModified);
    }

    @Test
    public void startSavesThePatternAndVibratesItsWaveform() {
        MainActivity activity = launch();
        // The fields are set directly on currentPreset, bypassing the sliders, to show that Start
        // saves what the preset holds.
        activity.currentPreset.strength = 60;
        activity.currentPreset.patternVibrate = 400;
        activity.currentPreset.patternPause = 300;
        activity.findViewById(R.id.buttonStart).performClick();
        assertEquals(400, PrefsStore.getPatternVibrate(app));
        runService(activity);
        assertTrue(vibrator.isVibrating());
        // The shadow records the legacy pattern form: vibrate then pause, repeating from index 0.
        assertArrayEquals(new long[]{400, 300}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        // The same timings are also built as a waveform with one amplitude per segment, 0 for the
        // pause, repeating from index 0.
        assertEquals(VibrationEffect.createWaveform(new long[]{400, 300}, new int[]{153, 0}, 0),
                PrefsStore.createVibrationEffect(app));
        // While running, the slide-to-stop control replaces Start, the sliders lock, and the menu
        // offers Stop instead of Save as.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slideToStop).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonStart).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewActive).getVisibility());
        assertFalse(activity.findViewById(R.id.seekBarPause).isEnabled());
        assertTrue(menu(activity).findItem(R.id.action_stop).isVisible());
        assertFalse(menu(activity).findItem(R.id.action_save_preset_as).isVisible());
    }

    @Test
    public void belowApi26TheServiceVibratesPauseThenVibrate() {
        MainActivity activity = launch();
        activity.currentPreset.patternVibrate = 400;
        activity.currentPreset.patternPause = 300;
        activity.findViewById(R.id.buttonStart).performClick();
        // The level is lowered only after the click, so the activity ran at the normal level and
        // only the service and createVibrationEffect see 25.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            runService(activity);
            assertNull(PrefsStore.createVibrationEffect(app));
        } finally {
            // Set in finally so that a failed assertion does not leave the static at 25 for later
            // tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // Below 26 the order is swapped: pause 300 first, then vibrate 400.
        assertArrayEquals(new long[]{300, 400}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
    }

    @Test
    public void screenOffRestartsTheSavedPatternWhileRunningOnly() {
        MainActivity activity = launch();
        activity.findViewById(R.id.buttonStart).performClick();
        runService(activity);
        // Saved after the service started, so the broadcast below can only produce {700, 20} by
        // rereading the stored pattern.
        savePattern("", 100, 700, 20);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertArrayEquals(new long[]{700, 20}, vibrator.getPattern());
        assertTrue(vibrator.isVibrating());

        shadowOf(activity).clickMenuItem(R.id.action_stop);
        // Once stopped, screen off restarts nothing: the shadow keeps the earlier {700, 20}
        // instead of {900, 90}.
        savePattern("", 100, 900, 90);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertArrayEquals(new long[]{700, 20}, vibrator.getPattern());
    }

    @Test
    public void slidingToStopStopsTheServiceAndAdvancesTheCounters() {
        MainActivity activity = launch();
        activity.findViewById(R.id.buttonStart).performClick();
        ServiceController<VibrationService> service = runService(activity);
        activity.stopSlider.completeSlider();
        idle();
        assertEquals(VibrationService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // Robolectric records the stop request but does not destroy the service, so the test
        // destroys it to reach the cancel.
        service.destroy();
        assertTrue(vibrator.isCancelled());
        assertFalse(VibrationService.vibrateOnScreenOff);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonStart).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.slideToStop).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView).getVisibility());
        // Completed sessions are counted for the rate prompt.
        assertEquals(1, PrefsStore.getCompletionQty(app));
        // The interstitial counter waits until the rate prompt is finished.
        PrefsStore.setCompletionQtyMax(app);
        // Before the prompt was finished, the first stop left int_count at 0; this second
        // completion is now counted and makes it 1.
        activity.onSlideComplete(activity.stopSlider);
        assertEquals(1, prefs().getInt("int_count", 0));
    }

    @Test
    public void stoppingFromTheMenuReturnsToIdle() {
        MainActivity activity = launch();
        activity.findViewById(R.id.buttonStart).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_stop);
        // The menu stop requests the service stop just as the slider does.
        assertNotNull(shadowOf(activity).getNextStoppedService());
        assertFalse(VibrationService.vibrateOnScreenOff);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonStart).getVisibility());
        assertTrue(activity.findViewById(R.id.seekBarVibrate).isEnabled());
        assertFalse(menu(activity).findItem(R.id.action_stop).isVisible());
    }

    @Test
    public void dynamicColoursAreStoredAndRestartTheActivity() {
        MainActivity activity = launch();
        assertTrue(menu(activity).findItem(R.id.action_enable_dynamic_colors).isVisible());
        // The choice is stored, and the activity restarts itself with a new start of MainActivity
        // to apply the colours.
        shadowOf(activity).clickMenuItem(R.id.action_enable_dynamic_colors);
        assertTrue(prefs().getBoolean("dynamic_colors_enabled", false));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A fresh launch reads the stored choice, so the menu now offers the opposite item.
        activity = launch();
        assertTrue(menu(activity).findItem(R.id.action_disable_dynamic_colors).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_disable_dynamic_colors);
        assertFalse(prefs().getBoolean("dynamic_colors_enabled", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theButtonsShowTheirLayoutDrawables() {
        MainActivity activity = launch();
        VectorDrawableButton start = activity.findViewById(R.id.buttonStart);
        // Relative drawables are ordered start, top, end, bottom; only the start slot is filled.
        assertNotNull(start.getCompoundDrawablesRelative()[0]);
        assertNull(start.getCompoundDrawablesRelative()[1]);
        assertNull(start.getCompoundDrawablesRelative()[2]);
        assertNull(start.getCompoundDrawablesRelative()[3]);
        // Different constant states show that the two buttons load different drawables from their
        // layout.
        assertNotEquals(start.getCompoundDrawablesRelative()[0].getConstantState(),
                ((VectorDrawableButton) activity.findViewById(R.id.buttonRandomize)).getCompoundDrawablesRelative()[0].getConstantState());
    }
}
