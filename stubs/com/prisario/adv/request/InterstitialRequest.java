// Stand-in for the maker's interstitial ad request (com.prisario.adv.request).
package com.prisario.adv.request;

import android.app.Activity;

public class InterstitialRequest extends AdRequest {

    public InterstitialRequest(Activity activity) {
        super(activity);
    }
}
