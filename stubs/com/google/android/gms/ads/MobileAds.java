// Stand-in for the ad network's SDK entry point; no network is reached.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    static float appVolume = 1f;

    /** Initializes the stand-in, which is ready at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once, whereas the library completes initialization asynchronously.
        listener.onInitializationComplete(new InitializationStatus());
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
