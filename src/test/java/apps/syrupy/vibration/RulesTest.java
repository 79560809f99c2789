/*
 * Checks the app's rules through its static helpers and the SharedPreferences keys they use: the
 * daily ad-click limit and its window reset, the completion count behind the rate prompt and
 * interstitials, the strength-to-amplitude mapping, consent status turned into eucookie, and the
 * preset DAO and database opening. Tests seed preferences with commit, so the next helper call
 * reads the value at once. The consent classes used here mark every user as required until the
 * form is answered.
 */
package apps.syrupy.vibration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class RulesTest extends AppTestBase {

    /**
     * The window start is kept in seconds under adlim_lastinterval.
     */
    private void setWindowStart(long seconds) {
        prefs().edit().putLong("adlim_lastinterval", seconds).commit();
    }

    @Test
    public void adLimiterCountsClicksWithinOneDayFromTheWindowStart() {
        // A start 100 seconds back is inside the one-day window, so five clicks stay under the
        // limit and the sixth reaches it.
        setWindowStart(AdLimiter.nowSeconds() - 100);
        for (int i = 0; i < 5; i++) {
            AdLimiter.recordAdClick(app);
        }
        assertTrue(AdLimiter.isUnderLimit(app));
        AdLimiter.recordAdClick(app);
        assertFalse(AdLimiter.isUnderLimit(app));

        // Expired: the window starts again and the count with it.
        setWindowStart(AdLimiter.nowSeconds() - 86401);
        // 86401 is one second past a day of 86400 seconds, so reading resets the count to 0 and
        // moves the start to now, within one second.
        assertEquals(0, AdLimiter.getClickCount(app));
        assertTrue(AdLimiter.getLastInterval(app) >= AdLimiter.nowSeconds() - 1);

        // A clock set back leaves the start in the future: reset too.
        AdLimiter.recordAdClick(app);
        setWindowStart(AdLimiter.nowSeconds() + 1000);
        AdLimiter.recordAdClick(app);
        // The count is 1, not 2, because the future start reset the window before this click was
        // counted.
        assertEquals(1, AdLimiter.getClickCount(app));
        AdLimiter.resetClickCount(app);
        assertEquals(0, AdLimiter.getClickCount(app));
    }

    @Test
    public void completionCountStopsAtPermanentAndBoundsTheRatePrompt() {
        // Four completions do not yet prompt, the fifth does, and after PERMANENT the prompt is no
        // longer due.
        for (int i = 0; i < 4; i++) {
            PrefsStore.incrementCompletionCount(app);
        }
        assertFalse(PrefsStore.shouldPromptRate(app));
        PrefsStore.incrementCompletionCount(app);
        assertTrue(PrefsStore.shouldPromptRate(app));
        PrefsStore.setCompletionQtyMax(app);
        assertFalse(PrefsStore.shouldPromptRate(app));
        PrefsStore.incrementCompletionCount(app);
        assertEquals(PrefsStore.PERMANENT, PrefsStore.getCompletionQty(app));
    }

    @Test
    public void interstitialsWaitForTheFinishedRatePromptAndThreeSessions() {
        // completion_qty 7 is not PERMANENT, so the session count stays at 5 and interstitials
        // stay barred.
        prefs().edit().putInt("completion_qty", 7).putInt("int_count", 5).commit();
        PrefsStore.incrementIntCount(app);
        assertEquals(5, prefs().getInt("int_count", 0));
        assertFalse(PrefsStore.isInterstitialAllowed(app));
        PrefsStore.setCompletionQtyMax(app);
        // After a shown interstitial, two counted sessions are not enough and the third allows the
        // next one.
        PrefsStore.recordInterstitialShown(app);
        PrefsStore.incrementIntCount(app);
        PrefsStore.incrementIntCount(app);
        assertFalse(PrefsStore.isInterstitialAllowed(app));
        PrefsStore.incrementIntCount(app);
        assertTrue(PrefsStore.isInterstitialAllowed(app));
    }

    @Test
    public void strengthPercentMapsToAmplitude() {
        Preset preset = new Preset();
        // Strength percent scales to 0..255 without truncation: 1% is 2.55 and gives 3, and 50% is
        // 127.5 and gives 128. The second entry stays 0 for each of these strengths.
        int[] expected = {0, 3, 128, 255};
        int[] strengths = {0, 1, 50, 100};
        for (int i = 0; i < strengths.length; i++) {
            preset.strength = strengths[i];
            assertArrayEquals(new int[]{expected[i], 0}, PrefsStore.toWaveformAmplitudes(preset));
        }
    }

    @Test
    public void adsNeedAConsentStateAndAnAllowingEuCookie() {
        // get() skips create(), so no lifecycle runs, and the activity only fills the Activity
        // arguments.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // Before any consent update the status is unknown, so ads and privacy options are both
        // off.
        assertFalse(ConsentHelper.canRequestAds(app));
        assertFalse(ConsentHelper.isPrivacyOptionsRequired(activity));
        ConsentHelper.requestConsentWithListener(activity, error -> { }, error -> { });
        ConsentHelper.persistConsentStatus(activity);
        // Required but not yet obtained: no ads, eucookie 0.
        assertEquals(2, prefs().getInt("umpconsentvalue", 0));
        assertEquals(0, prefs().getInt("eucookie", -1));
        assertFalse(ConsentHelper.canRequestAds(app));
        assertTrue(ConsentHelper.needsConsentForm(app));
        assertTrue(ConsentHelper.isPrivacyOptionsRequired(activity));

        answerConsentForm();
        // Once the form is answered, the status maps to eucookie 1, which allows personalized ads
        // only.
        ConsentHelper.persistConsentStatus(activity);
        assertEquals(1, prefs().getInt("eucookie", 0));
        assertTrue(ConsentHelper.allowsPersonalizedAds(app));
        assertFalse(ConsentHelper.allowsNonPersonalizedAds(app));
        assertTrue(ConsentHelper.canRequestAds(app));
        // A denied cookie still allows non-personalized ads; an unknown value allows none.
        prefs().edit().putInt("eucookie", 2).commit();
        assertTrue(ConsentHelper.canRequestAds(app));
        prefs().edit().putInt("eucookie", 5).commit();
        assertFalse(ConsentHelper.canRequestAds(app));
    }

    @Test
    public void daoInsertsOnIdZeroAndUpdatesAndDeletesById() {
        // presetId 0 makes insert add a row, giving ids 1 and 2, and a null name reads back as
        // null.
        PresetDao dao = DatabaseProvider.getPresetDao(app);
        Preset first = new Preset();
        first.presetName = null;
        assertEquals(1, dao.insert(first));
        Preset second = new Preset();
        second.presetName = "Walk";
        assertEquals(2, dao.insert(second));
        assertEquals(2, dao.count());
        assertNull(((Preset) dao.getAll().get(0)).presetName);

        // update and delete match on presetId, so it is set by hand, and afterwards only row 2
        // remains, with pause 9.
        second.presetId = 2;
        second.patternPause = 9;
        dao.update(second);
        first.presetId = 1;
        dao.delete(first);
        List<?> all = dao.getAll();
        assertEquals(1, all.size());
        assertEquals(2, ((Preset) all.get(0)).presetId);
        assertEquals(9, ((Preset) all.get(0)).patternPause);
    }

    /**
     * setVersion stores SQLite's user_version, so the file reads as version 1 rather than a new
     * file's 0.
     */
    private void createExistingDatabase(String presetTable) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("preset"), null);
        db.execSQL(presetTable);
        db.setVersion(1);
        db.close();
    }

    @Test
    public void anExistingDatabaseWithTheRightSchemaOpens() {
        // openOrCreateDatabase needs the databases folder to exist.
        app.getDatabasePath("preset").getParentFile().mkdirs();
        createExistingDatabase("CREATE TABLE `preset` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `strength` INTEGER NOT NULL, `pattern_vibrate` INTEGER NOT NULL, `pattern_pause` INTEGER NOT NULL)");
        assertEquals(0, DatabaseProvider.getPresetDao(app).count());
    }

    @Test
    public void anExistingDatabaseWithAnotherSchemaIsRefused() {
        app.getDatabasePath("preset").getParentFile().mkdirs();
        // Without pattern_vibrate and pattern_pause, the schema is refused with an
        // IllegalStateException.
        createExistingDatabase("CREATE TABLE `preset` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `strength` INTEGER NOT NULL)");
        IllegalStateException refused = assertThrows(IllegalStateException.class,
                () -> DatabaseProvider.getPresetDao(app).count());
        assertTrue(refused.getMessage().contains("Expected"));
        // Clears DatabaseProvider's static database field so later tests start without this test's
        // instance.
        ReflectionHelpers.setStaticField(DatabaseProvider.class, "database", null);
    }
}
