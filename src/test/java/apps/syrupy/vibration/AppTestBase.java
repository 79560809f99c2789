/*
 * Gives every test a freshly reset app and a shadow vibrator that reports both a vibrator and
 * amplitude control; single tests may turn these off afterwards. start and launch bring
 * MainActivity up. The static helpers act on whatever dialog Robolectric recorded last, and idle
 * the main looper after each click so posted work runs before assertions.
 */
package apps.syrupy.vibration;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Resets the app's static state between tests and starts MainActivity as the host does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    Application app;
    ShadowVibrator vibrator;

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive a single test, so they are returned to their initial values here.
        ReflectionHelpers.setStaticField(DatabaseProvider.class, "database", null);
        ReflectionHelpers.setStaticField(ConsentHelper.class, "consentInformation", null);
        ReflectionHelpers.setStaticField(PrefsStore.class, "adsInitialized", false);
        ReflectionHelpers.setStaticField(PrefsStore.class, "adsInitializing", false);
        VibrationService.vibrateOnScreenOff = false;
        MainActivity.sTryAnywayAccepted = false;
        // Both capabilities start true; tests that need a device without them change the shadow
        // after this method has run.
        vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        vibrator.setHasVibrator(true);
        vibrator.setHasAmplitudeControl(true);
    }

    @After
    public void closeDatabase() {
        // Only closes a database that the test actually opened; otherwise the field stays null.
        AppDatabase database = ReflectionHelpers.getStaticField(DatabaseProvider.class, "database");
        if (database != null) {
            database.close();
        }
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Created, started, resumed and visible, with the consent form still open. */
    ActivityController<MainActivity> start() {
        // setup() runs create, start, postCreate, resume and visible; idling then runs what those
        // callbacks posted, including the consent form.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Started, with the consent form answered. */
    MainActivity launch() {
        MainActivity activity = start().get();
        // The consent form is the top dialog right after start, so it must be answered before
        // anything else.
        answerConsentForm();
        return activity;
    }

    /** Answers the consent form, the latest dialog. */
    static void answerConsentForm() {
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The options menu as the activity builds it. */
    static Menu menu(MainActivity activity) {
        // A fresh MenuBuilder on each call means every check sees the menu as onCreateOptionsMenu
        // builds it for the current state.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest dialog. */
    static String message() {
        // Works only for dialogs whose layout has the platform message view; for any other dialog
        // the cast or the null view makes this fail.
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks a button of the latest Material alert dialog. */
    static void clickButton(int which) {
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(which).performClick();
        idle();
    }

    static void idle() {
        // Runs every main-looper task due within one second of fake time, so delayed posts fire
        // too, and advances the clock by that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
