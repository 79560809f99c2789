/*
 * Success callback for loadConsentForm: it shows the freshly loaded form on the activity given at
 * construction and passes the caller's dismissal listener through unchanged, so the caller hears
 * when the user closes the form.
 */
package apps.syrupy.vibration;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.UserMessagingPlatform;

class ConsentLoadListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    final Activity activity;
    final ConsentForm.OnConsentFormDismissedListener listener;

    ConsentLoadListener(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
        consentForm.show(activity, listener);
    }

}
