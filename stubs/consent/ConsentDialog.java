// Stand-in for the consent service's form: a plain dialog; answering it stores consent as obtained.
package consent;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentDialog {

    public interface DismissListener {
        void onConsentFormDismissed(ConsentError error);
    }

    public void show(Activity activity, DismissListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("Consent form stand-in")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    new ConsentState(activity).setConsentStatus(3);
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }
}
