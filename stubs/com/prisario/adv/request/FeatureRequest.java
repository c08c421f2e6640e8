// Stand-in for the maker's per-feature interstitial request (com.prisario.adv.request). Group,
// feature and interval would decide how often an ad appears; the stand-in shows none.
package com.prisario.adv.request;

import android.app.Activity;

public class FeatureRequest extends AdRequest {

    public FeatureRequest(Activity activity, String group, String feature) {
        super(activity);
    }

    public void setInterval(int interval) {
    }
}
