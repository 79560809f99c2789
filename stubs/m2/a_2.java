// Stand-in for the ad network's interstitial ad; no network is reached.
package m2;

import android.app.Activity;
import android.content.Context;

public class a_2 {

    private z1.k_2 callback = new z1.k_2() {
    };

    /** Loads an interstitial and hands it to the callback. */
    public static void b(Context context, String adUnitId, ads.AdLoadRequest request, b_2 loadCallback) {
        loadCallback.b(new a_2());
    }

    /** Sets the full-screen content callback. */
    public void c(z1.k_2 callback) {
        this.callback = callback;
    }

    /** Shows the ad, which is closed at once. */
    public void e(Activity activity) {
        callback.e();
        callback.b();
    }
}
