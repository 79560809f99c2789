// Stand-in for the consent service's entry point; no network is reached.
package consent;

import android.app.Activity;
import android.content.Context;

public class ConsentPlatform {

    public interface FormLoadListener {
        void onFormLoaded(ConsentDialog form);
    }

    public interface FormLoadFailureListener {
        void onFormLoadFailure(ConsentError error);
    }

    public static ConsentState getConsentState(Context context) {
        return new ConsentState(context);
    }

    public static void loadForm(Activity activity, FormLoadListener onLoaded, FormLoadFailureListener onFailure) {
        onLoaded.onFormLoaded(new ConsentDialog());
    }

    /** Shows the form only while consent is required; otherwise calls back at once. */
    public static void loadAndShowIfRequired(Activity activity, ConsentDialog.DismissListener listener) {
        if (getConsentState(activity).getConsentStatus() == 2) {
            new ConsentDialog().show(activity, listener);
        } else {
            listener.onConsentFormDismissed(null);
        }
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentDialog.DismissListener listener) {
        new ConsentDialog().show(activity, listener);
    }
}
