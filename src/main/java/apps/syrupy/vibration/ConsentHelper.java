/*
 * Drives the User Messaging Platform consent flow and gates ad requests on its result.
 * requestConsent or requestConsentWithListener must run first, because each one stores the shared
 * static ConsentInformation and asks for a consent update. After the update, requestConsent always
 * loads and shows a form, while requestConsentWithListener shows one only if required and then
 * persists the status. persistConsentStatus writes the raw status and a derived flag into the
 * default SharedPreferences, and canRequestAds, needsConsentForm and the personalization checks
 * read those values back.
 */
package apps.syrupy.vibration;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

abstract class ConsentHelper {

    /**
     * Stays null until a request method runs; until then canRequestAds and
     * isPrivacyOptionsRequired return false and persistConsentStatus does nothing.
     */
    private static ConsentInformation consentInformation;

    public static boolean canRequestAds(Context context) {
        var consentInformation_ = consentInformation;
        if (consentInformation_ == null)
            return false;

        if (!consentInformation_.canRequestAds())
            return false;

        if (!AdLimiter.isUnderLimit(context))
            return false;

        // Because isInEea always returns true, this reduces to eucookie being 1 or 2, so the
        // default 0 blocks ads. persistConsentStatus writes only 0 or 1; for example, status 3
        // stores 1, which makes allowsPersonalizedAds true.
        return (allowsPersonalizedAds(context) || allowsNonPersonalizedAds(context));
    }

    public static AdRequest buildAdRequest(Context context) {
        // The context is unused, and the request carries no extras.
        return new AdRequest.Builder().build();
    }

    /**
     * True unless the stored status is exactly 1, so a fresh install, which reads the default 0,
     * needs a form.
     */
    public static boolean needsConsentForm(Context context) {
        int consentStatus = getUmpConsentValue(context);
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
     * Returns 0 when eucookie has never been written.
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

    /**
     * The activity is unused, and every request is tagged as not under the age of consent.
     */
    private static ConsentRequestParameters buildConsentParams(Activity activity) {
        return new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
    }


    @SuppressWarnings("SameParameterValue")
    private static void loadForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // On success, ConsentLoadListener shows the form with the caller's dismissal listener; on
        // failure, ConsentErrorListener shows the failure toast.
        UserMessagingPlatform.loadConsentForm(activity,
                new ConsentLoadListener(activity, listener),
                new ConsentErrorListener(activity)
        );
    }

    /**
     * The error detail is dropped, so update failures show the same toast as form load failures.
     */
    private static void onLoadError(Activity activity, FormError error) {
        showLoadFailure(activity);
    }

    public static void requestConsent(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // Each call replaces the shared instance, which the other methods read later.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(
                activity,
                buildConsentParams(activity),
                () -> loadForm(activity, listener),
                error -> onLoadError(activity, error)
        );
    }

    @SuppressWarnings("SameParameterValue")
    public static void requestConsentWithListener(Activity activity, ConsentForm.OnConsentFormDismissedListener listener, ConsentInformation.OnConsentInfoUpdateFailureListener errorListener) {
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // Unlike requestConsent, update failures go to the caller's listener instead of to the
        // toast.
        consentInformation.requestConsentInfoUpdate(
                activity,
                buildConsentParams(activity),
                () -> showFormIfRequired(activity, listener),
                errorListener
        );
    }

    private static void showFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener);
        // The status is read from the stored consent state as soon as
        // loadAndShowConsentFormIfRequired returns.
        persistConsentStatus(activity);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }

    public static boolean isPrivacyOptionsRequired(Activity activity) {
        var consentInformation_ = consentInformation;
        return consentInformation_ != null && consentInformation_.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public static void showLoadFailure(Activity activity) {
        Toast
                .makeText(activity, activity.getText(R.string.ump_unable_to_load_form), Toast.LENGTH_LONG)
                .show();
    }

    public static void persistConsentStatus(Activity activity) {
        var consentInformation_ = consentInformation;
        if (consentInformation_ != null) {
            saveUmpConsentValue(activity, consentInformation_.getConsentStatus());
            // Statuses 1 and 3 store eucookie 1; any other status stores 0, which then makes
            // canRequestAds false.
            boolean canRequestAds_ = (consentInformation_.getConsentStatus() == 1 || consentInformation_.getConsentStatus() == 3);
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
        // apply saves to disk asynchronously, but the in-memory preferences see the new value at
        // once.
        e.apply();
    }

    private static void saveEuCookie(Context context, int value) {
        // Values outside 0 to 2 are dropped silently, which leaves the previously stored value in
        // place.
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
        // commit writes synchronously, unlike the apply used for the status value.
        e.commit();
    }

}
