// Stand-in for the maker's app wall gift data (com.prisario.appwall.data): the gift list stays
// empty, so every lookup gets an empty list.
package com.prisario.appwall.data;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.gift.filter.GiftFilter;

import java.util.Collections;
import java.util.List;

public class GiftData {

    public interface OnGiftCountChangedListener {
        void refreshGiftCount();
    }

    private final List<GiftEntity> gifts = Collections.emptyList();

    public GiftEntity findGift(GiftFilter<GiftEntity> filter) {
        return filter.filter(gifts);
    }

    public int getCount() {
        return gifts.size();
    }
}
