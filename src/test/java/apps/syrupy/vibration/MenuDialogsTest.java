/*
 * Covers the options-menu dialogs and outgoing intents: the about dialog's links to the privacy
 * policy, consent management and licences, sharing through a chooser, and rating through the
 * market scheme or the web page. It also covers the two-step rate prompt and what each answer,
 * cancel or back stores in PrefsStore. Dialogs are driven through AppTestBase's latest-dialog
 * helpers, and started activities are read from Robolectric's shadow queue.
 */
package apps.syrupy.vibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MenuDialogsTest extends AppTestBase {

    /**
     * The web address of the app's store page, expected in shares and in the web route for rating.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=apps.syrupy.vibration";

    @Test
    public void aboutLeadsToThePrivacyPolicyWithManageConsentAndToTheLicences() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(activity.getString(R.string.dialog_about_content), message());
        // In the about dialog, the neutral button opens the privacy policy.
        clickButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(activity.getString(R.string.privacy_policy_text), message());
        // From the policy, the negative button brings back the consent form, a platform
        // AlertDialog rather than the AppCompat dialogs used elsewhere.
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(latestDialog() instanceof AlertDialog);
        assertTrue(latestDialog().isShowing());

        shadowOf(activity).clickMenuItem(R.id.action_about);
        // The about dialog's negative button opens the licences; the text is checked for a listed
        // library and for HTML tags rendered rather than shown raw.
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(message().contains("material-dialogs"));
        assertFalse(message().contains("<b>"));
    }

    @Test
    public void shareSendsTheStoreLinkThroughAChooser() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in its extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(STORE_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheMarketOrElseTheWebPage() {
        MainActivity activity = launch();
        // Both rate items are hidden here, yet clicking them through the shadow still runs their
        // handlers.
        assertFalse(menu(activity).findItem(R.id.action_rate).isVisible());
        assertFalse(menu(activity).findItem(R.id.action_rate_eaccess).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=apps.syrupy.vibration",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With activity checks on, an intent starts only if something resolves it, so a browser is
        // registered for the store page to let that start succeed.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity).clickMenuItem(R.id.action_rate_eaccess);
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theRatePromptAfterFiveSessionsGoesThroughBothSteps() {
        // Five completed sessions make the prompt open on launch.
        prefs().edit().putInt("completion_qty", 5).commit();
        MainActivity activity = launch();
        assertEquals(activity.getString(R.string.dialog_newrate_step1_message), message());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // Agreeing in step one is recorded before step two opens.
        assertTrue(RateDialogs.isRateDismissed(app));
        assertEquals(activity.getString(R.string.dialog_newrate_step2_message), message());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // Agreeing in step two ends the prompt for good by storing PERMANENT as the count, and
        // opens the market page.
        assertEquals(PrefsStore.PERMANENT, PrefsStore.getCompletionQty(app));
        assertEquals("market://details?id=apps.syrupy.vibration",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachRateAnswerAndCancelStoresItsChoice() {
        MainActivity activity = launch();
        // Step one: cancel starts the count again, no ends the prompt with a toast.
        RateDialogs.showRateDialog(activity);
        // Cancelling step one resets the session count to 0, so the prompt can return later.
        latestDialog().cancel();
        idle();
        assertEquals(0, PrefsStore.getCompletionQty(app));
        assertFalse(RateDialogs.isRateDismissed(app));
        RateDialogs.showRateDialog(activity);
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(PrefsStore.PERMANENT, PrefsStore.getCompletionQty(app));
        assertEquals(activity.getString(R.string.dialog_newrate_step1_negative_toast), ShadowToast.getTextOfLatestToast());

        // Step two: back starts the count again, no ends the prompt.
        RateDialogs.showSecondStep(activity);
        latestDialog().onBackPressed();
        idle();
        assertEquals(0, PrefsStore.getCompletionQty(app));
        RateDialogs.showSecondStep(activity);
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(PrefsStore.PERMANENT, PrefsStore.getCompletionQty(app));

        // Once step one was answered, the retry dialog follows; cancelling it ends the prompt.
        PrefsStore.resetCompletionCount(app);
        RateDialogs.showRateDialog(activity);
        assertEquals(activity.getString(R.string.dialog_newrate_step2_retry_message), message());
        latestDialog().cancel();
        idle();
        // Cancelling the retry stores PERMANENT, unlike cancelling step one.
        assertEquals(PrefsStore.PERMANENT, PrefsStore.getCompletionQty(app));
        PrefsStore.resetCompletionCount(app);
        RateDialogs.showRateDialog(activity);
        // The retry's positive button also ends the prompt and opens the market page.
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PrefsStore.PERMANENT, PrefsStore.getCompletionQty(app));
        assertEquals("market://details?id=apps.syrupy.vibration",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
