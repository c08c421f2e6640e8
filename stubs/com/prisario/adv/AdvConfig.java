// Stand-in for the maker's ad library configuration (com.prisario.adv). No ad is ever shown, so
// the filter that picks the activities an ad may cover is not consulted.
package com.prisario.adv;

import com.prisario.appwall.callback.ActivityFilter;

public class AdvConfig {

    public void setActivityFilter(ActivityFilter filter) {
    }
}
