// Stand-in for the maker's app wall (com.prisario.appwall): it loads no gifts, so the gift count
// is 0, lookups find nothing and the wall shows nothing.
package com.prisario.appwall;

import android.content.Context;

import com.prisario.appwall.data.GiftData;

public class AppWallManager {

    private static final AppWallManager INSTANCE = new AppWallManager();

    private final GiftData giftData = new GiftData();

    public static AppWallManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppWallConfig config) {
    }

    public GiftData getGiftProvider() {
        return giftData;
    }

    public int getGiftCount() {
        return giftData.getCount();
    }

    // The gift count never changes here, so listeners are never called.
    public void addListener(GiftData.OnGiftCountChangedListener listener) {
    }

    public void removeListener(GiftData.OnGiftCountChangedListener listener) {
    }

    public void showAppWall(Context context) {
    }

    public void openGift(GiftEntity gift) {
    }
}
