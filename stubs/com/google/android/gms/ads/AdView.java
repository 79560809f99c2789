// Stand-in for the ad network's banner view: each request loads a plain grey placeholder banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private z1.d_2 listener = new z1.d_2() {
    };

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(z1.d_2 listener) {
        this.listener = listener;
    }

    /** Destroys the banner and drops its listener. */
    public void a() {
        listener = new z1.d_2() {
        };
    }

    /** Loads a banner. */
    public void b(ads.AdLoadRequest request) {
        setBackgroundColor(0xFFBDBDBD);
        listener.g();
    }

    /** Pauses the banner. */
    public void c() {
    }

    /** Resumes the banner. */
    public void d() {
    }

    @Override
    public boolean performClick() {
        listener.E();
        return super.performClick();
    }
}
