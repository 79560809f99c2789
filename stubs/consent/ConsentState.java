// Stand-in for the consent service's consent information, kept in the app's own preferences.
// Status: 0 unknown, 1 not required, 2 required, 3 obtained.
package consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentState {

    public interface UpdateSuccessListener {
        void onUpdateSuccess();
    }

    public interface UpdateFailureListener {
        void onUpdateFailure(ConsentError error);
    }

    private final SharedPreferences prefs;

    ConsentState(Context context) {
        prefs = context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    /** Every user is asked: the status is required until the form has been answered. */
    public void requestUpdate(Activity activity, ConsentParams params, UpdateSuccessListener onSuccess, UpdateFailureListener onFailure) {
        if (getConsentStatus() != 3) {
            setConsentStatus(2);
        }
        onSuccess.onUpdateSuccess();
    }

    public int getConsentStatus() {
        return prefs.getInt("status", 0);
    }

    void setConsentStatus(int status) {
        prefs.edit().putInt("status", status).commit();
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == 1 || status == 3;
    }

    /** Privacy options can be changed once an update has run. */
    public boolean isPrivacyOptionsRequired() {
        return getConsentStatus() != 0;
    }
}
