// Stand-in for the maker's utility library (com.lb.library.storage).
package com.lb.library.storage;

public interface StorageListener {
    void onStorageChanged();
}
