// Stand-in for the consent service's form: a plain dialog; answering it stores consent as obtained.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("Consent form stand-in")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    // Any dismissal stores status 3, whereas the library sets it only after a
                    // choice in its form.
                    new ConsentInformation(activity).setConsentStatus(3);
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }
}
