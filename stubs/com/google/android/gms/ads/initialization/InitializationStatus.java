// Stand-in for the ad network's initialization status.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
