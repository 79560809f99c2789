// Stand-in for the ad network's SDK entry point; no network is reached.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    static float appVolume = 1f;

    /** Initializes the stand-in, which is ready at once. */
    public static void a(Context context, f2.c_2 listener) {
        listener.a(new f2.b_2());
    }

    /** Sets the app's ad volume. */
    public static void b(float volume) {
        appVolume = volume;
    }
}
