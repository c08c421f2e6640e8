// Stand-in for the maker's utility library (com.lb.library.configuration).
package com.lb.library.configuration;

import android.content.res.Configuration;

public interface OnConfigurationChangeListener {
    void onConfigurationChanged(Configuration configuration);
}
