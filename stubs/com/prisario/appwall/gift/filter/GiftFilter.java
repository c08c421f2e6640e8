// Stand-in for the maker's gift lookup filter (com.prisario.appwall.gift.filter).
package com.prisario.appwall.gift.filter;

import java.util.List;

public interface GiftFilter<T> {

    T filter(List<T> list);
}
