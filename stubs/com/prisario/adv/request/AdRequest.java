// Stand-in for the maker's ad request base (com.prisario.adv.request). It only holds the callback
// that AdvManager runs when the (never shown) ad is done.
package com.prisario.adv.request;

import android.app.Activity;

public class AdRequest {

    private Runnable onFinished;

    public AdRequest(Activity activity) {
    }

    public void setShowLoading(boolean showLoading) {
    }

    public AdRequest setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
        return this;
    }

    public void finish() {
        if (onFinished != null)
            onFinished.run();
    }
}
