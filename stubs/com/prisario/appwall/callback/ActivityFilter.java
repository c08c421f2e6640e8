// Stand-in for the maker's app wall / ad activity filter (com.prisario.appwall.callback).
package com.prisario.appwall.callback;

import android.app.Activity;

public interface ActivityFilter {

    boolean accept(Activity activity);
}
