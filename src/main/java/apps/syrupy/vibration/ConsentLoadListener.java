package apps.syrupy.vibration;

import android.app.Activity;

import consent.ConsentDialog;
import consent.ConsentPlatform;

/**
 * Shows the loaded form on the activity given at construction and passes dismissal on to the
 * stored listener.
 */
class ConsentLoadListener implements ConsentPlatform.FormLoadListener {
    final Activity activity;
    final ConsentDialog.DismissListener listener;

    ConsentLoadListener(Activity activity, ConsentDialog.DismissListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onFormLoaded(ConsentDialog consentForm) {
        consentForm.show(activity, listener);
    }

}
