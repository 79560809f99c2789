/*
 * Handles a failed consent-form load by showing ConsentHelper's long failure toast on the activity
 * given at construction; the FormError itself is ignored.
 */
package apps.syrupy.vibration;

import android.app.Activity;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

class ConsentErrorListener implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
    final Activity activity;

    @Override
    public void onConsentFormLoadFailure(FormError error) {
        ConsentHelper.showLoadFailure(activity);
    }

    ConsentErrorListener(Activity activity) {
        this.activity = activity;
    }

}
