/*
 * Runs the main screen of a vibration app. Three seek bars edit a preset's strength, vibrate and
 * pause values, a start button launches VibrationService, and a slide-to-stop control ends it. The
 * static VibrationService.vibrateOnScreenOff flag is the running state that refreshControls and
 * onCreateOptionsMenu read, so the start path and stopVibration both set it, then refresh the
 * controls and invalidate the menu. Preset state is kept in step by hand across three places: the
 * currentPreset, presetId and presetModified fields, PrefsStore, and the preset DAO. Each onResume
 * runs the consent step, and banner and interstitial ads load only when ConsentHelper allows ad
 * requests.
 */
package apps.syrupy.vibration;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.ump.FormError;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ncorti.slidetoact.SlideToActView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, SlideToActView.OnSlideCompleteListener {
    /**
     * Instance-specific consent flow gate.
     */
    private boolean consentFlowStarted = false;
    /**
     * UI: Interaction
     */
    Button startButton;
    Button randomizeButton;
    SeekBar strengthSeekBar;
    SeekBar vibrateSeekBar;
    SeekBar pauseSeekBar;
    /**
     * UI: Appearance
     */
    TextView presetLabel;
    TextView strengthText;
    TextView vibrationStrengthText;
    TextView vibrateText;
    TextView pauseText;
    SlideToActView stopSlider;
    ImageView activeImage;
    ImageView idleImage;
    /**
     * UI: Ad
     */
    private AdView adView;
    /**
     * Holds a loaded interstitial, or null. A non-null value is the only "ready" marker that
     * isInterstitialLoaded checks.
     */
    private InterstitialAd interstitialAd;
    /**
     * Preset
     */
    Preset currentPreset;
    /**
     * Database id of the active saved preset, or null when the values on screen belong to no saved
     * preset. Null hides the preset label and the menu items at indexes 1, 3 and 4.
     */
    Long presetId = null;
    /**
     * Becomes true on the first user edit after a load or save, and picks the "modified" label
     * text. It is written to PrefsStore so that the next onCreate reads it back.
     */
    boolean presetModified = false;
    /**
     * Read from the DAO in onCreate and set true after save-as or rename. It decides whether menu
     * item 0 is shown.
     */
    boolean hasSavedPresets = false;
    /**
     * Others
     */
    int bannerAdFailures = 0;
    /**
     * Failure counters for ad loads. onResume resets both to 0, onAdLoaded resets its own counter,
     * and setupBannerAd also resets the interstitial counter.
     */
    int interstitialAdFailures = 0;
    boolean resumed = false;
    /**
     * Static flags
     */
    static volatile boolean sTryAnywayAccepted = false;

    /**
     * Opens the privacy-options form from the privacy policy dialog. Its dismissal is handled by
     * onPrivacyOptionsFormDismissed.
     */
    private void showConsentForm() {
        ConsentHelper.showPrivacyOptionsForm(this, this::onPrivacyOptionsFormDismissed);
    }

    /**
     * A form error only adds a failure message. The consent status is still persisted and the
     * banner reloaded either way, because the choice made in the form decides whether
     * refreshBannerAd can request ads.
     */
    private void onPrivacyOptionsFormDismissed(FormError formError) {
        if (formError != null) {
            ConsentHelper.showLoadFailure(this);
        }

        ConsentHelper.persistConsentStatus(this);
        setKeepScreenOn(false);
        refreshBannerAd();
    }

    /**
     * Called on every resume. The first call in an instance starts the consent request and leaves
     * the vibrator check to the consent callbacks. Every later call skips the request and runs the
     * check directly, so the check runs once per resume.
     */
    private void startConsentFlow() {
        if (consentFlowStarted) {
            showVibrationUnavailableDialog();
            return;
        }

        // The gate is set before the request is sent. A resume that arrives while the request is
        // still pending therefore takes the first branch and does not start a second request.
        consentFlowStarted = true;
        ConsentHelper.requestConsentWithListener(
                this,
                this::onConsentSuccess,
                this::onConsentError
        );
    }

    /**
     * Success and error take the same path: persist the status, clear keep-screen-on, reload the
     * banner under the new consent state, then run the vibrator check. The FormError argument is
     * not read in either handler.
     */
    private void onConsentSuccess(FormError consentError) {
        ConsentHelper.persistConsentStatus(this);
        setKeepScreenOn(false);
        refreshBannerAd();
        showVibrationUnavailableDialog();
    }

    private void onConsentError(FormError consentError) {
        ConsentHelper.persistConsentStatus(this);
        setKeepScreenOn(false);
        refreshBannerAd();
        showVibrationUnavailableDialog();
    }

    void setKeepScreenOn(boolean value) {
        if (value) {
            PrefsStore.applyKeepScreenOn(this);
        } else {
            PrefsStore.clearKeepScreenOn(this);
        }
    }

    private boolean isInterstitialLoaded() {
        return interstitialAd != null;
    }

    /**
     * Returns early, in this order, when consent forbids ads, when PrefsStore does not allow an
     * interstitial now, or when one is already held. prepareAds runs after the consent check and
     * before the allowance check, so it is skipped only when consent is missing.
     */
    private void loadInterstitialAd() {
        if (!ConsentHelper.canRequestAds(this)) {
            return;
        }
        PrefsStore.prepareAds(this);
        if (!PrefsStore.isInterstitialAllowed(getApplicationContext())) {
            return;
        }
        if (isInterstitialLoaded()) {
            return;
        }
        // The load completes asynchronously through the callback below. Until onAdLoaded stores
        // the ad, isInterstitialLoaded stays false and showInterstitialAfterAction keeps choosing
        // the load branch.
        InterstitialAd.load(
                MainActivity.this,
                "ca-app-pub-0000000000000000/0000000000",
                ConsentHelper.buildAdRequest(this),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing the reference makes the next showInterstitialAfterAction start
                        // a new load instead of trying to show.
                        interstitialAd = null;
                        super.onAdFailedToLoad(loadAdError);

                        // The retry block runs only while the counter is negative. Inside it, the
                        // reload is requested first, then codes 3 and 9 double the counter before
                        // the increment. For example, -2 with code 3 becomes -4, then -3.
                        if (interstitialAdFailures < 0) {
                            if (ConsentHelper.canRequestAds(getApplicationContext())) {
                                loadInterstitialAd();
                            }

                            if (loadAdError.getCode() == 3
                                    || loadAdError.getCode() == 9
                            ) {
                                interstitialAdFailures *= 2;
                            }

                            interstitialAdFailures++;
                        }
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitalAd) {
                        // Storing the ad makes isInterstitialLoaded true, and the failure counter
                        // returns to 0.
                        interstitialAd = interstitalAd;
                        interstitialAdFailures = 0;
                    }
                }
        );
    }

    /**
     * Does nothing without consent or without a held ad. A caller that also wants a load in the
     * second case goes through showInterstitialAfterAction instead.
     */
    void showInterstitialAd() {
        if (!ConsentHelper.canRequestAds(this)) {
            return;
        }
        if (isInterstitialLoaded()) {
            // The callback is registered before show(this) runs, so its handlers are in place for
            // that call.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Clicks are counted through AdLimiter before the superclass handler runs. The
                    // banner listener does the same.
                    AdLimiter.recordAdClick(getApplicationContext());
                    super.onAdClicked();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // After dismissal the reference is cleared and no reload starts here. The next
                    // user action that calls showInterstitialAfterAction therefore starts the
                    // load.
                    interstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    interstitialAd = null;
                    // Only error code 1 triggers an immediate reload. Any other show failure waits
                    // for the next user action to load again.
                    if (adError.getCode() == 1) {
                        loadInterstitialAd();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Recording happens when the ad actually appears, not when show is called, so
                    // PrefsStore records only ads that were displayed.
                    PrefsStore.recordInterstitialShown(getApplicationContext());
                    super.onAdShowedFullScreenContent();
                }
            });
            interstitialAd.show(this);
        }
    }

    /**
     * Each user action either shows a held ad or starts loading one for a later action. Loading is
     * asynchronous, so an action that starts a load never shows an ad in the same call.
     */
    private void showInterstitialAfterAction() {
        if (isInterstitialLoaded()) {
            showInterstitialAd();
        } else {
            loadInterstitialAd();
        }
    }

    @Override
    public void onSlideComplete(SlideToActView slideToActView) {
        // The stop runs first, so the controls and menu are back in the idle state before the ad
        // step. The two counters are then bumped once per completed slide.
        stopVibration();
        PrefsStore.incrementCompletionCount(getApplicationContext());
        PrefsStore.incrementIntCount(getApplicationContext());
        showInterstitialAfterAction();
    }

    @Override
    public void onClick(View v) {
        // Only Button views are handled. In onCreate this listener is attached to the start and
        // randomize buttons only.
        if (!(v instanceof Button)) {
            return;
        }

        if (v == startButton) {
            // The values on screen and the modified flag are written to PrefsStore before
            // VibrationService.start. PrefsStore therefore holds what the user sees at the moment
            // vibration begins.
            if (currentPreset != null) {
                PrefsStore.savePreset(getApplicationContext(), currentPreset);
            }
            PrefsStore.setPresetModified(getApplicationContext(), presetModified);
            // The static flag is set before start and before refreshControls, which reads it to
            // switch to the running layout. After invalidateOptionsMenu, onCreateOptionsMenu reads
            // it too and shows only the running-state items.
            VibrationService.vibrateOnScreenOff = true;
            VibrationService.start(this);
            refreshControls();
            invalidateOptionsMenu();
            showInterstitialAfterAction();
        } else if (v == randomizeButton) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Math.random() is below 1, so the cast gives 0 up to max-1. With a max of 100,
                // each bar lands on 0 to 99 and never on 100. The animated two-argument
                // setProgress exists only from API 24, which is why the version branch is there.
                vibrateSeekBar.setProgress((int) (Math.random() * vibrateSeekBar.getMax()), true);
                pauseSeekBar.setProgress((int) (Math.random() * pauseSeekBar.getMax()), true);
            } else {
                vibrateSeekBar.setProgress((int) (Math.random() * vibrateSeekBar.getMax()));
                pauseSeekBar.setProgress((int) (Math.random() * pauseSeekBar.getMax()));
            }
            // Programmatic setProgress reaches the listeners with fromUser false. They update
            // currentPreset but do not mark it modified, so this call marks it explicitly.
            markPresetModified();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme, status bar and edge-to-edge handling are applied before setContentView, so the
        // inflated views are created under them.
        PrefsStore.applyTheme(this);
        StatusBarHelper.applyStatusBar(this, getWindow());
        final boolean hasAmplitude = PrefsStore.hasAmplitudeControl(this);

        EdgeToEdgeHelper.apply(this);

        // The two layouts must both contain every id looked up below. The fields are used without
        // null checks, for example when the listeners are attached.
        setContentView(hasAmplitude
                ? R.layout.activity_main
                : R.layout.activity_main_strengthless
        );
        // Resets the gate for this instance, so the first onResume sends the consent request.
        consentFlowStarted = false;
        // Binds the banner before the other views. A banner is loaded immediately only if consent
        // already allows ad requests.
        setupBannerAd();

        startButton = (Button) findViewById(R.id.buttonStart);
        randomizeButton = (Button) findViewById(R.id.buttonRandomize);
        presetLabel = (TextView) findViewById(R.id.textPreset);
        strengthText = (TextView) findViewById(R.id.textStrength);
        vibrationStrengthText = (TextView) findViewById(R.id.textVibrationStrength);
        vibrateText = (TextView) findViewById(R.id.textVibrateDuration);
        pauseText = (TextView) findViewById(R.id.textPauseDuration);
        stopSlider = (SlideToActView) findViewById(R.id.slideToStop);
        activeImage = (ImageView) findViewById(R.id.imageViewActive);
        idleImage = (ImageView) findViewById(R.id.imageView);

        // All presets are fetched only to test whether any exist. The result decides whether menu
        // item 0 is visible.
        hasSavedPresets = DatabaseProvider.getPresetDao(getApplicationContext()).getAll().size() > 0;
        // Restores the previous session from PrefsStore rather than the DAO: the modified flag,
        // the active id (null when none) and the working values.
        presetModified = PrefsStore.isPresetModified(getApplicationContext());
        presetId = PrefsStore.getActivePresetId(
                getApplicationContext()
        );
        currentPreset = PrefsStore.loadPreset(getApplicationContext());

        strengthSeekBar = (SeekBar) findViewById(R.id.seekBarStrength);
        strengthSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only the first user change calls markPresetModified. Once presetModified
                        // is true, later drags skip it.
                        if (fromUser && !presetModified) {
                            markPresetModified();
                        }
                        // Guards the time before updateUi runs. updateUi replaces a null
                        // currentPreset with a new Preset, so it is non-null after that.
                        if (currentPreset != null) {
                            currentPreset.strength = progress;
                        }
                        strengthText.setText(String.format(
                                getString(R.string.text_strength),
                                progress
                        ));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );

        vibrateSeekBar = (SeekBar) findViewById(R.id.seekBarVibrate);
        vibrateSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && !presetModified) {
                            markPresetModified();
                        }
                        if (currentPreset != null) {
                            // A vibrate value of 0 is stored and shown as 1, so progress 0 and
                            // progress 1 both give 1. The pause listener below has no floor and
                            // can store 0.
                            currentPreset.patternVibrate = Math.max(1, progress);
                        }
                        vibrateText.setText(String.format(
                                getString(R.string.text_pattern_vibrate),
                                Math.max(1, progress)
                        ));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );

        pauseSeekBar = (SeekBar) findViewById(R.id.seekBarPause);
        pauseSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && !presetModified) {
                            markPresetModified();
                        }
                        if (currentPreset != null) {
                            currentPreset.patternPause = progress;
                        }
                        pauseText.setText(String.format(
                                getString(R.string.text_pattern_pause),
                                progress
                        ));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );

        // The listeners are attached before this call. The setProgress calls inside updateUi
        // therefore pass through them with fromUser false, which writes values into currentPreset
        // without marking it modified.
        updateUi();

        updateStrengthVisibility();
        stopSlider.setOnSlideCompleteListener(
                this
        );

        // Slider colours are taken from the theme only when dynamic colours are on. Otherwise the
        // slider keeps the colours from the layout.
        if (PrefsStore.isDynamicColorsEnabled(this)) {
            try {
                int outerColor;
                int innerColor;
                int textColor;
                // The hex strings are the fallbacks passed to MaterialColors.getColor. Text colour is chosen to
                // contrast with the outer colour. If anything here throws, the slider keeps its
                // default colours.
                outerColor = MaterialColors.getColor(this, R.attr.colorPrimary, "#D32F2F");

                if (StatusBarHelper.isDarkColor(outerColor)) {
                    textColor = ContextCompat.getColor(this, android.R.color.white);
                    innerColor = MaterialColors.getColor(this, R.attr.colorPrimaryContainer, "#FFFFFF");
                } else {
                    textColor = ContextCompat.getColor(this, android.R.color.black);
                    innerColor = MaterialColors.getColor(this, R.attr.colorPrimaryContainer, "#000000");
                }
                stopSlider.setOuterColor(outerColor);
                stopSlider.setInnerColor(innerColor);
                stopSlider.setTextColor(textColor);
            } catch (Exception e) {
                // Fallback to default colors
            }
        }

        startButton.setOnClickListener(this);
        randomizeButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Items are addressed by position in menu_main, so reordering that menu changes which item
        // each rule affects. Items 0 to 4 show only while idle, and items 1, 3 and 4 also need an
        // active presetId. Item 5 shows only while vibrating. Item 6 keeps its inflated
        // visibility, and items 7 and 8 are always hidden.
        menu.getItem(0).setVisible(hasSavedPresets && !VibrationService.vibrateOnScreenOff);
        menu.getItem(1).setVisible(presetId != null && !VibrationService.vibrateOnScreenOff);
        menu.getItem(2).setVisible(!VibrationService.vibrateOnScreenOff);
        menu.getItem(3).setVisible(presetId != null && !VibrationService.vibrateOnScreenOff);
        menu.getItem(4).setVisible(presetId != null && !VibrationService.vibrateOnScreenOff);
        menu.getItem(5).setVisible(VibrationService.vibrateOnScreenOff);
        menu.getItem(7).setVisible(false);
        menu.getItem(8).setVisible(false);

        boolean dynamicColorsAvailable = PrefsStore.isDynamicColorsAvailable();
        // Items 9 and 10 work as a toggle. Where dynamic colours are available, exactly one shows,
        // the opposite of the current setting. Where they are not, neither shows.
        menu.getItem(9).setVisible(dynamicColorsAvailable && !PrefsStore.isDynamicColorsEnabled(this));
        menu.getItem(10).setVisible(dynamicColorsAvailable && PrefsStore.isDynamicColorsEnabled(this));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Load, save-as, rename and delete open dialogs whose callbacks do the work. Save and stop
        // act immediately and then run the ad step.
        if (id == R.id.action_load_preset) {
            showLoadPresetDialog();
            return true;
        } else if (id == R.id.action_save_preset) {
            savePreset();
            showInterstitialAfterAction();
            return true;
        } else if (id == R.id.action_save_preset_as) {
            showSaveAsDialog();
            return true;
        } else if (id == R.id.action_delete_preset) {
            showDeletePresetDialog();
            return true;
        } else if (id == R.id.action_rename_preset) {
            showRenamePresetDialog();
            return true;
        } else if (id == R.id.action_stop) {
            stopVibration();
            showInterstitialAfterAction();
            return true;
        } else if (id == R.id.action_share) {
            shareApp();
            return true;
        } else if (id == R.id.action_enable_dynamic_colors) {
            // Changing the colour setting recreates the activity, so onCreate applies the theme
            // and slider colours again. Enabling is ignored where dynamic colours are unavailable.
            if (PrefsStore.isDynamicColorsAvailable()) {
                PrefsStore.setDynamicColorsEnabled(this, true);
                recreate();
            }
            return true;
        } else if (id == R.id.action_disable_dynamic_colors) {
            PrefsStore.setDynamicColorsEnabled(this, false);
            recreate();
            return true;
        } else if (id == R.id.action_about) {
            showAboutDialog();
            return true;
        } else if (id == R.id.action_rate) {
            // Both rate entries open the same store page.
            openStoreRating();
            return true;
        } else if (id == R.id.action_rate_eaccess) {
            openStoreRating();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared stop path for the slider and the stop menu item. It stops the service, clears the
     * running flag that refreshControls and the menu read, and resets the slider so it can be slid
     * again on the next run.
     */
    private void stopVibration() {
        this.stopService(new Intent(this, VibrationService.class));
        VibrationService.vibrateOnScreenOff = false;
        refreshControls();
        invalidateOptionsMenu();
        stopSlider.resetSlider();
    }

    private void showLoadPresetDialog() {
        // Load presets from database
        final List<Preset> presets = DatabaseProvider.getPresetDao(getApplicationContext()).getAll();
        List<String> presetNames = new ArrayList<>();
        // Names are listed in the order the DAO returns them. The entry whose id equals presetId
        // is preselected. The index stays -1, meaning no preselection, when no preset is active or
        // its id is not in the list.
        int selectedIndex = -1;

        for (int i = 0; i < presets.size(); i++) {
            Preset preset = presets.get(i);
            presetNames.add(preset.presetName);
            if (presetId != null && preset.presetId == presetId) {
                selectedIndex = i;
            }
        }

        new MaterialDialog.Builder(this)
                .title(R.string.load_dialog_title)
                .items(presetNames)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // A selection is applied at once. The preset becomes current with a clean
                        // modified flag, and its id, flag and values go to PrefsStore so the next
                        // onCreate restores it. Returning true lets the dialog accept the choice.
                        currentPreset = presets.get(position);
                        presetId = currentPreset.presetId;
                        presetModified = false;
                        PrefsStore.setActivePresetId(getApplicationContext(), currentPreset.presetId);
                        PrefsStore.setPresetModified(getApplicationContext(), false);
                        PrefsStore.savePreset(getApplicationContext(), currentPreset);
                        updateUi();
                        invalidateOptionsMenu();
                        return true;
                    }
                })
                .positiveText(R.string.load_dialog_positive)
                .autoDismiss(true)
                .negativeText(R.string.load_dialog_cancel)
                .show();
    }

    private void showSaveAsDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.save_as_dialog_title)
                .content(R.string.save_as_dialog_content)
                .positiveText(R.string.save_as_dialog_positive)
                .negativeText(R.string.save_as_dialog_cancel)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(
                        R.string.save_as_dialog_input_hint,
                        R.string.save_as_dialog_input_prefill,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                Toast toast;
                                // Empty input gets a default name from the row count plus one.
                                // With 3 saved presets, the name is formatted with 4.
                                if (input.toString().isEmpty()) {
                                    currentPreset.presetName = String.format(
                                            getString(R.string.save_as_default_name),
                                            DatabaseProvider.getPresetDao(
                                                    getApplicationContext()
                                            ).count() + 1
                                    );

                                    toast = Toast.makeText(
                                            getApplicationContext(),
                                            String.format(
                                                    getString(R.string.saved_as_with_name),
                                                    currentPreset.presetName
                                            ),
                                            Toast.LENGTH_LONG
                                    );
                                } else {
                                    currentPreset.presetName = input.toString();
                                    toast = Toast.makeText(
                                            getApplicationContext(),
                                            R.string.saved_as,
                                            Toast.LENGTH_LONG
                                    );
                                }
                                toast.show();
                                presetModified = false;
                                // The id is set to 0 before insert, so the id of a preset loaded
                                // from an existing row is not passed to the insert. The id that
                                // insert returns becomes presetId and is stored in PrefsStore.
                                currentPreset.presetId = 0L;
                                presetId = DatabaseProvider.getPresetDao(getApplicationContext()).insert(currentPreset);
                                PrefsStore.setActivePresetId(getApplicationContext(), presetId);
                                PrefsStore.savePreset(getApplicationContext(), currentPreset);
                                PrefsStore.setPresetModified(getApplicationContext(), false);
                                hasSavedPresets = true;
                                updateUi();
                                invalidateOptionsMenu();
                            }
                        }
                )
                .show();
    }

    private void showRenamePresetDialog() {
        // The input is prefilled with the current name, which relies on updateUi having made
        // currentPreset non-null. The range is set to at least 1 character with -1 as the upper
        // bound. The callback also rejects empty text with a toast and leaves the preset
        // unchanged.
        new MaterialDialog.Builder(this)
                .title(R.string.rename_dialog_title)
                .content(R.string.rename_dialog_content)
                .positiveText(R.string.rename_dialog_positive)
                .negativeText(R.string.rename_dialog_cancel)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .inputRange(
                        1,
                        -1
                )
                .input(
                        getString(R.string.rename_dialog_input_hint),
                        currentPreset.presetName,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                if (input.toString().isEmpty()) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            R.string.not_renamed,
                                            Toast.LENGTH_LONG
                                    ).show();
                                    return;
                                }
                                presetModified = false;
                                // The active id is copied onto currentPreset before update, so the
                                // DAO writes to the active preset's row. The current values are
                                // written with the new name, which is why the modified flag is
                                // cleared too.
                                currentPreset.presetId = presetId;
                                currentPreset.presetName = input.toString();
                                DatabaseProvider.getPresetDao(getApplicationContext()).update(currentPreset);
                                PrefsStore.savePreset(getApplicationContext(), currentPreset);
                                PrefsStore.setPresetModified(getApplicationContext(), false);
                                hasSavedPresets = true;
                                Toast.makeText(
                                        getApplicationContext(),
                                        R.string.renamed,
                                        Toast.LENGTH_LONG
                                ).show();
                                updateUi();
                            }
                        }
                )
                .show();
    }

    private void showDeletePresetDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.delete_dialog_title)
                .content(R.string.delete_dialog_content)
                .positiveText(R.string.delete_dialog_positive)
                .negativeText(R.string.delete_dialog_cancel)
                .onPositive(
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // presetId is copied onto the object before delete so the DAO gets
                                // the row's id, and only then cleared. The screen continues with a
                                // new Preset, which updateUi shows with a hidden label because
                                // presetId is now null.
                                presetModified = false;
                                currentPreset.presetId = presetId;
                                presetId = null;
                                PrefsStore.setActivePresetId(getApplicationContext(), null);
                                PrefsStore.setPresetModified(getApplicationContext(), false);
                                DatabaseProvider.getPresetDao(getApplicationContext()).delete(currentPreset);
                                currentPreset = new Preset();
                                PrefsStore.savePreset(getApplicationContext(), currentPreset);
                                invalidateOptionsMenu();
                                Toast.makeText(
                                        getApplicationContext(),
                                        R.string.deleted,
                                        Toast.LENGTH_LONG
                                ).show();
                                updateUi();
                            }
                        }
                )
                .show();
    }

    /**
     * Writes currentPreset through the DAO's update and to PrefsStore. It clears the modified flag
     * in both the field and PrefsStore, then redraws so the label loses its modified form.
     */
    private void savePreset() {
        presetModified = false;
        PrefsStore.setPresetModified(getApplicationContext(), false);
        DatabaseProvider.getPresetDao(getApplicationContext()).update(currentPreset);
        PrefsStore.savePreset(getApplicationContext(), currentPreset);
        updateUi();
        Toast.makeText(
                getApplicationContext(),
                R.string.saved,
                Toast.LENGTH_LONG
        ).show();
    }

    private void markPresetModified() {
        // The label changes only for a named preset that has an id, the same rule updateUi uses
        // for its visibility. The flag is set and persisted in every case, even when no preset is
        // saved.
        if (!currentPreset.presetName.equals("") && presetId != null) {
            presetLabel.setText(String.format(
                    getString(R.string.text_preset_modified),
                    currentPreset.presetName
            ));
        }
        PrefsStore.setPresetModified(getApplicationContext(), true);
        presetModified = true;
    }

    /**
     * Pushes currentPreset into every control and text, first replacing a null preset with a new
     * one. INVISIBLE rather than GONE keeps the label's space in the layout, so the controls below
     * do not shift.
     */
    private void updateUi() {
        if (currentPreset == null) {
            currentPreset = new Preset();
        }
        if (currentPreset.presetName.equals("") || presetId == null) {
            presetLabel.setVisibility(View.INVISIBLE);
        } else {
            presetLabel.setVisibility(View.VISIBLE);
            presetLabel.setText(
                    !presetModified ?
                            String.format(
                                    getString(R.string.text_preset),
                                    currentPreset.presetName
                            ) :
                            String.format(
                                    getString(R.string.text_preset_modified),
                                    currentPreset.presetName
                            )
            );
        }
        // setProgress fires the listeners only when the value differs from the bar's current
        // progress. When it does, they write the same value back into currentPreset, and the
        // vibrate listener raises a 0 to 1 on the way.
        strengthSeekBar.setProgress(currentPreset.strength);
        strengthText.setText(String.format(
                getString(R.string.text_strength),
                currentPreset.strength
        ));

        pauseSeekBar.setProgress(currentPreset.patternPause);
        pauseText.setText(String.format(
                getString(R.string.text_pattern_pause),
                currentPreset.patternPause
        ));

        vibrateSeekBar.setProgress(currentPreset.patternVibrate);
        // The text applies the same floor of 1 as the vibrate listener, so a stored 0 is shown as
        // 1.
        vibrateText.setText(String.format(
                getString(R.string.text_pattern_vibrate),
                Math.max(1, currentPreset.patternVibrate)
        ));
    }

    /**
     * The dialog offers three buttons. OK only closes it, the neutral button opens the privacy
     * policy, and the negative button opens the licence list.
     */
    private void showAboutDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

        builder.setMessage(R.string.dialog_about_content);
        builder.setTitle(R.string.dialog_about_title);
        builder.setPositiveButton(R.string.dialog_about_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNeutralButton(R.string.privacy_policy_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Show privacy policy dialog
                showPrivacyPolicy();
            }
        });
        builder.setNegativeButton(R.string.dialog_about_licenses, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLicensesDialog();
            }
        });
        builder.setCancelable(true);

        builder.create().show();
    }

    private void showPrivacyPolicy() {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        
        builder.setTitle(R.string.privacy_policy);
        builder.setMessage(R.string.privacy_policy_text);
        builder.setPositiveButton(R.string.privacy_policy_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Já está fechando automaticamente
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        
        // Adiciona botão para gerenciar opções de anúncio (UMP) se consentimento for necessário
        if (ConsentHelper.isPrivacyOptionsRequired(this)) {
            // The click reopens the consent form through showConsentForm. When that form is
            // dismissed, the status is persisted and the banner reloaded.
            builder.setNegativeButton(R.string.ump_manage_consent, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showConsentForm();
                }
            });
        }
        
        builder.show();
    }

    private void showLicensesDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

        // The one-argument Html.fromHtml is deprecated from API 24, hence the suppression. The
        // licence string resource is parsed as HTML into styled text.
        @SuppressWarnings("deprecation") Spanned licenseText = Html.fromHtml(
                getString(R.string.dialog_licenses_content)
        );

        builder.setMessage(licenseText);
        builder.setTitle(R.string.dialog_licenses_title);
        builder.setPositiveButton(R.string.dialog_licenses_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(true);

        builder.create().show();
    }

    /**
     * Shares a store link built from this app's package name through the system chooser, so the
     * user picks the target app each time.
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" +
                        getPackageName()
        );
        sendIntent.setType("text/plain");
        startActivity(
                Intent.createChooser(
                        sendIntent,
                        getResources().getText(R.string.intent_chooser_send_to)
                )
        );
    }

    /**
     * Tries the store app's URI first. If no activity can handle it, ActivityNotFoundException
     * falls back to the web page for the same package. The flags keep the store page out of this
     * app's history and open it as a separate document task.
     */
    private void openStoreRating() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        );
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                    "https://play.google.com/store/apps/details?id=" +
                                            getPackageName()
                            )
                    )
            );
        }
    }

    /**
     * Replaces the framework recreate with finish plus a new start of the same intent. The new
     * instance runs onCreate and reads the theme settings again, and it receives no saved instance
     * state.
     */
    @Override
    public void recreate() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Derives the whole running or idle layout from the static service flag. While running, only
     * the slider and the active image show and the bars are disabled. When idle, the reverse
     * applies. A failing animation call only clears that view's animation.
     */
    private void refreshControls() {
        boolean isRunning = VibrationService.vibrateOnScreenOff;
        if (isRunning) {
            stopSlider.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.INVISIBLE);
            randomizeButton.setVisibility(View.INVISIBLE);
            activeImage.setVisibility(View.VISIBLE);
            idleImage.setVisibility(View.INVISIBLE);
            strengthSeekBar.setEnabled(false);
            pauseSeekBar.setEnabled(false);
            vibrateSeekBar.setEnabled(false);
            try {
                YoYo.with(Techniques.ZoomIn).duration(300).playOn(activeImage);
            } catch (Exception e) {
                activeImage.clearAnimation();
            }
        } else {
            stopSlider.setVisibility(View.INVISIBLE);
            startButton.setVisibility(View.VISIBLE);
            randomizeButton.setVisibility(View.VISIBLE);
            activeImage.setVisibility(View.INVISIBLE);
            idleImage.setVisibility(View.VISIBLE);
            strengthSeekBar.setEnabled(true);
            pauseSeekBar.setEnabled(true);
            vibrateSeekBar.setEnabled(true);
            try {
                YoYo.with(Techniques.FadeIn).duration(300).playOn(idleImage);
            } catch (Exception e) {
                idleImage.clearAnimation();
            }
        }
    }

    /**
     * When the device lacks amplitude control, the strength bar and both of its texts are made
     * INVISIBLE, keeping their space, in whichever layout was inflated.
     */
    private void updateStrengthVisibility() {
        int visibility = PrefsStore.hasAmplitudeControl(this)
                ? View.VISIBLE : View.INVISIBLE;
        strengthSeekBar.setVisibility(visibility);
        strengthText.setVisibility(visibility);
        vibrationStrengthText.setVisibility(visibility);
    }

    /**
     * The listener is attached before the first loadAd, so the result of that load reaches it. The
     * interstitial failure counter is reset here too.
     */
    private void setupBannerAd() {
        PrefsStore.prepareAds(this);
        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                // This matches the interstitial handler. The counter only moves when it is
                // negative and is reset to 0 in onAdLoaded.
                if (bannerAdFailures < 0) {
                    if (loadAdError.getCode() == 3
                            || loadAdError.getCode() == 9
                    ) {
                        bannerAdFailures *= 2;
                    }
                    // The banner reload is requested after the doubling, whereas the interstitial
                    // handler retries before doubling.
                    if (ConsentHelper.canRequestAds(getApplicationContext())) {
                        adView.loadAd(ConsentHelper.buildAdRequest(getApplicationContext()));
                    }
                    bannerAdFailures++;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerAdFailures = 0;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                AdLimiter.recordAdClick(getApplicationContext());
                super.onAdClicked();
            }
        });
        if (ConsentHelper.canRequestAds(this)) {
            PrefsStore.prepareAds(this);
            adView.loadAd(ConsentHelper.buildAdRequest(this));
        }
        interstitialAdFailures = 0;
    }

    /**
     * adView is null until setupBannerAd has run. The consent callbacks use this method to reload
     * only when ads may be requested.
     */
    private void refreshBannerAd() {
        if (adView != null && ConsentHelper.canRequestAds(getApplicationContext())) {
            adView.loadAd(ConsentHelper.buildAdRequest(getApplicationContext()));
        }
    }

    private void showRateDialogIfDue() {
        if (PrefsStore.shouldPromptRate(this)) {
            RateDialogs.showRateDialog(this);
        }
    }

    /**
     * Runs after the consent step on every resume. It first asks for an interstitial, then
     * branches. With a vibrator, or after "try anyway" in this process, it shows the one-time
     * strength toast on devices without amplitude control, or otherwise the rate prompt when a
     * vibrator exists. Without either condition it shows a choice to quit or to try.
     */
    private void showVibrationUnavailableDialog() {
        // Captured before the dialog so the try-anyway handler can use it.
        boolean hasAmplitudeControl = PrefsStore.hasAmplitudeControl(this);
        loadInterstitialAd();
        // sTryAnywayAccepted is static, so one acceptance skips this dialog for later instances in
        // the same process.
        if (PrefsStore.hasVibrator(this) || sTryAnywayAccepted) {
            if (!PrefsStore.hasAmplitudeControl(this) && !PrefsStore.isStrengthWarningShown(getApplicationContext())) {
                Toast.makeText(this, R.string.vibration_strength_unavailable, Toast.LENGTH_LONG).show();
                PrefsStore.setStrengthWarningShown(getApplicationContext(), true);
            } else if (PrefsStore.hasVibrator(this)) {
                showRateDialogIfDue();
            }
            return;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(R.string.dialog_vibration_unavailable_message);
        builder.setTitle(R.string.dialog_vibration_unavailable_title);
        builder.setPositiveButton(
                R.string.dialog_vibration_unavailable_quit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp();
                    }
                }
        );
        builder.setNegativeButton(
                R.string.dialog_vibration_unavailable_try,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sTryAnywayAccepted = true;
                        if (!hasAmplitudeControl && !PrefsStore.isStrengthWarningShown(getApplicationContext())) {
                            Toast.makeText(getApplicationContext(), R.string.vibration_strength_unavailable, Toast.LENGTH_LONG).show();
                            PrefsStore.setStrengthWarningShown(getApplicationContext(), true);
                        }
                        PrefsStore.setVibrationUnavailableAccepted(getApplicationContext(), true);
                    }
                }
        );
        builder.setCancelable(true);
        // Cancelling the dialog, by back press or a touch outside it, is handled the same as
        // choosing quit.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitApp();
            }
        });

        builder.create().show();
    }

    /**
     * finishAffinity closes this activity and the activities below it in the same task that share
     * its affinity.
     */
    private void exitApp() {
        finishAffinity();
    }

    /**
     * Writes the working values and the modified flag on every pause, so a new instance reloads
     * them in onCreate. The banner is paused at the same time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (currentPreset != null) {
            PrefsStore.savePreset(getApplicationContext(), currentPreset);
        }
        PrefsStore.setPresetModified(getApplicationContext(), presetModified);
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * The banner is destroyed before super.onDestroy runs.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controls are re-synced with the static service flag, which may have changed while
        // the activity was not in front. Both ad failure counters then return to 0, and the banner
        // resumes only when ads may be requested.
        refreshControls();
        resumed = true;
        interstitialAdFailures = 0;
        bannerAdFailures = 0;
        if (adView != null && ConsentHelper.canRequestAds(this)) {
            PrefsStore.prepareAds(this);
            adView.resume();
        }
        // Runs last in each resume. The first resume in an instance sends the consent request, and
        // later resumes go straight to the vibrator check.
        startConsentFlow();
    }
}
