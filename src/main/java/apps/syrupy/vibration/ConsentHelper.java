package apps.syrupy.vibration;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

import consent.ConsentDialog;
import consent.ConsentError;
import consent.ConsentParams;
import consent.ConsentPlatform;
import consent.ConsentState;

/**
 * Keeps the consent state from the latest requestConsent or requestConsentWithListener call. Ad
 * checks read it, and persistConsentStatus copies its status into preferences.
 */
abstract class ConsentHelper {

    private static ConsentState consentForm;

    /**
     * Returns false until one of the request methods has stored a consent state. After that, ads
     * also need the ad limiter to allow them and a stored eucookie choice.
     */
    public static boolean canRequestAds(Context context) {
        // The field is read once, so the null check and the calls below use the same object.
        var consentForm_ = consentForm;
        if (consentForm_ == null)
            return false;

        if (!consentForm_.canRequestAds())
            return false;

        if (!AdLimiter.isUnderLimit(context))
            return false;

        // Since isInEea is always true, this holds only when eucookie is 1 or 2. The default of 0
        // gives false.
        return (allowsPersonalizedAds(context) || allowsNonPersonalizedAds(context));
    }

    public static AdRequest buildAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    public static boolean needsConsentForm(Context context) {
        int consentStatus = getUmpConsentValue(context);
        // Any stored status other than 1 needs the form, including the default 0 when nothing has
        // been saved yet.
        return (consentStatus != 1);
    }

    public static boolean allowsNonPersonalizedAds(Context context) {
        return !isInEea(context) || isEuCookieDenied(context);
    }

    public static boolean allowsPersonalizedAds(Context context) {
        return !isInEea(context) || isEuCookieAccepted(context);
    }

    // Every user is treated as being in the EEA.
    private static boolean isInEea(Context context) {
        return true;
    }

    /**
     * Returns 0 when nothing is saved. 1 means accepted and 2 means denied, as the two checks
     * below read it.
     */
    private static int getEuCookieValue(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getInt("eucookie", 0);
    }

    private static boolean isEuCookieAccepted(Context context) {
        int euCookie = getEuCookieValue(context);
        return (euCookie == 1);
    }

    private static boolean isEuCookieDenied(Context context) {
        int euCookie = getEuCookieValue(context);
        return (euCookie == 2);
    }

    private static ConsentParams buildConsentParams(Activity activity) {
        return new ConsentParams.Builder()
                .setUnderAgeOfConsent(false)
                .build();
    }


    @SuppressWarnings("SameParameterValue")
    private static void loadForm(Activity activity, ConsentDialog.DismissListener listener) {
        ConsentPlatform.loadForm(activity,
                new ConsentLoadListener(activity, listener),
                new ConsentErrorListener(activity)
        );
    }

    private static void onLoadError(Activity activity, ConsentError error) {
        showLoadFailure(activity);
    }

    /**
     * On a successful update the form is loaded and shown through the listener classes. Update and
     * load failures both show the toast.
     */
    public static void requestConsent(Activity activity, ConsentDialog.DismissListener listener) {
        var consentForm_ = ConsentPlatform.getConsentState(activity);
        consentForm = consentForm_;
        consentForm_.requestUpdate(
                activity,
                buildConsentParams(activity),
                () -> loadForm(activity, listener),
                error -> onLoadError(activity, error)
        );
    }

    @SuppressWarnings("SameParameterValue")
    public static void requestConsentWithListener(Activity activity, ConsentDialog.DismissListener listener, ConsentState.UpdateFailureListener errorListener) {
        var consentForm_ = ConsentPlatform.getConsentState(activity);
        consentForm = consentForm_;
        consentForm_.requestUpdate(
                activity,
                buildConsentParams(activity),
                () -> onFormShown(activity, listener),
                errorListener
        );
    }

    private static void onFormShown(Activity activity, ConsentDialog.DismissListener listener) {
        ConsentPlatform.loadAndShowIfRequired(activity, listener);
        // The status is read from the stored consent state as soon as loadAndShowIfRequired
        // returns.
        persistConsentStatus(activity);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentDialog.DismissListener listener) {
        ConsentPlatform.showPrivacyOptionsForm(activity, listener);
    }

    public static boolean isPrivacyOptionsRequired(Activity activity) {
        var consentForm_ = consentForm;
        return consentForm_ != null && consentForm_.isPrivacyOptionsRequired();
    }

    public static void showLoadFailure(Activity activity) {
        Toast
                .makeText(activity, activity.getText(R.string.ump_unable_to_load_form), Toast.LENGTH_LONG)
                .show();
    }

    public static void persistConsentStatus(Activity activity) {
        var consentForm_ = consentForm;
        if (consentForm_ != null) {
            saveUmpConsentValue(activity, consentForm_.getConsentStatus());
            // Statuses 1 and 3 store eucookie 1, and every other status stores 0.
            boolean canRequestAds_ = (consentForm_.getConsentStatus() == 1 || consentForm_.getConsentStatus() == 3);
            saveEuCookie(activity, (canRequestAds_) ? 1 : 0);
        }
    }

    private static int getUmpConsentValue(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getInt("umpconsentvalue", 0);
    }

    private static void saveUmpConsentValue(Context context, int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("umpconsentvalue", value);
        e.apply();
    }

    private static void saveEuCookie(Context context, int value) {
        // Only 0, 1 and 2 are written. Any other value returns early and keeps the previous value.
        switch (value) {
            case 0, 1, 2 -> {
                // valid value, continue
            }
            default -> {
                return;
            }
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("eucookie", value);
        // commit writes synchronously, unlike the apply used for the UMP value.
        e.commit();
    }

}
