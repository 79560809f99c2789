/*
 * Checks the consent and ad flow around MainActivity's first resume. It covers the consent form
 * and what answering it stores, the banner, the vibrator warnings, and the click and interstitial
 * counters kept in shared preferences.
 */
package apps.syrupy.vibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ConsentAdsTest extends AppTestBase {

    @Test
    public void theFirstResumeAsksForConsentThenTheBannerLoads() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        AlertDialog form = (AlertDialog) latestDialog();
        assertTrue(form.isShowing());
        // These tests treat a background on the ad view as the sign that a banner was loaded.
        assertNull(activity.findViewById(R.id.adView).getBackground());
        // Set by hand so the next steps can show that answering the form clears it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        answerConsentForm();
        // The form's answer is written under these keys.
        assertEquals(3, prefs().getInt("umpconsentvalue", 0));
        assertEquals(1, prefs().getInt("eucookie", 0));
        assertNotNull(activity.findViewById(R.id.adView).getBackground());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A later resume checks the vibrator only.
        controller.pause().resume();
        idle();
        // The same instance means the second resume showed no new dialog.
        assertEquals(form, latestDialog());
    }

    @Test
    public void withoutAVibratorTheDialogOffersQuitOrTryAnyway() {
        // Overrides the base setup, which reports both capabilities as present.
        vibrator.setHasVibrator(false);
        vibrator.setHasAmplitudeControl(false);
        MainActivity activity = launch();
        assertEquals(activity.getString(R.string.dialog_vibration_unavailable_message), message());
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(MainActivity.sTryAnywayAccepted);
        assertTrue(prefs().getBoolean("incompatible_try_anyway", false));
        assertTrue(PrefsStore.isStrengthWarningShown(app));
        assertEquals(activity.getString(R.string.vibration_strength_unavailable), ShadowToast.getTextOfLatestToast());

        // The next start asks for consent no more.
        MainActivity.sTryAnywayAccepted = false;
        activity = start().get();
        // On a restart without try-anyway, the dialog appears again, and its positive button
        // finishes the activity.
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAmplitudeControlTheStrengthToastShowsOnce() {
        vibrator.setHasAmplitudeControl(false);
        ActivityController<MainActivity> controller = start();
        answerConsentForm();
        // The one toast is the strength warning; the flag stored with it keeps the later resume
        // from showing another.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(PrefsStore.isStrengthWarningShown(app));
        controller.pause().resume();
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void noBannerIsRequestedOnceTheClickLimitIsReached() {
        // Six clicks recorded in the current interval, stamped now, put the limiter at its cap.
        prefs().edit().putInt("adlim_clks", 6).putLong("adlim_lastinterval", AdLimiter.nowSeconds()).commit();
        MainActivity activity = launch();
        assertEquals(1, prefs().getInt("eucookie", 0));
        assertNull(activity.findViewById(R.id.adView).getBackground());
    }

    @Test
    public void theInterstitialShowsAfterThreeSessionsOnceTheRatePromptIsFinished() {
        // Marking the rate prompt finished lets sessions count toward the interstitial; starting
        // at 2, one completed session makes 3.
        PrefsStore.setCompletionQtyMax(app);
        prefs().edit().putInt("int_count", 2).commit();
        MainActivity activity = launch();
        activity.findViewById(R.id.buttonStart).performClick();
        activity.stopSlider.completeSlider();
        // Idling runs the work posted by the slider completion.
        idle();
        // The third session's stop loads the interstitial, and the next action shows it.
        assertEquals(3, prefs().getInt("int_count", 0));
        activity.findViewById(R.id.buttonStart).performClick();
        // Showing the interstitial resets the counter to 0.
        assertEquals(0, prefs().getInt("int_count", 0));
    }

    @Test
    public void anAdClickIsCounted() {
        MainActivity activity = launch();
        // A click on the banner view itself is recorded by AdLimiter.
        activity.findViewById(R.id.adView).performClick();
        assertEquals(1, AdLimiter.getClickCount(app));
    }
}
