package apps.syrupy.vibration;

import android.app.Activity;

import consent.ConsentError;
import consent.ConsentPlatform;

/**
 * Reports a consent form load failure to the user as a toast on the given activity.
 */
class ConsentErrorListener implements ConsentPlatform.FormLoadFailureListener {
    final Activity activity;

    @Override
    public void onFormLoadFailure(ConsentError error) {
        ConsentHelper.showLoadFailure(activity);
    }

    ConsentErrorListener(Activity activity) {
        this.activity = activity;
    }

}
