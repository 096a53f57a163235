/*
 * Stand-in for AdMob's banner view. An ad service is not rebuilt: loadAd serves no ad and tells
 * the listener onAdFailedToLoad after the call returns, so a listener set just after loadAd hears
 * it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    /** The error code of a request that no ad could fill. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener mAdListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        // This always fails with no fill, unlike AdMob, which sends a request and may load an ad.
        post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) mAdListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public void destroy() {
        mAdListener = null;
    }
}
