// Stand-in for the ad network's banner view: each request loads a plain grey placeholder banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener listener = new AdListener() {
    };

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Destroys the banner and drops its listener. */
    public void destroy() {
        listener = new AdListener() {
        };
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(0xFFBDBDBD);
        // Fires onAdLoaded at once, inside loadAd, whereas the library loads over the network and
        // reports later.
        listener.onAdLoaded();
    }

    public void pause() {
    }

    public void resume() {
    }

    @Override
    public boolean performClick() {
        listener.onAdClicked();
        return super.performClick();
    }
}
