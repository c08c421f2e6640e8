/*
 * Applies a finished album query on the UI thread: it fills the album photo grid, makes the grid
 * visible, sets the scroll position and shows the album name as the toolbar title.
 */
package com.prisario.photoeditor.activity;

import android.view.View;

import java.util.ArrayList;

class AlbumResultTask implements Runnable {
    final AlbumLoadTask loadTask;
    final ArrayList photos;

    AlbumResultTask(AlbumLoadTask loadTask, ArrayList photos) {
        this.loadTask = loadTask;
        this.photos = photos;
    }

    @Override
    public void run() {
        loadTask.activity.photoAdapter.setPhotos(photos);
        if (loadTask.activity.photoRecycler.getVisibility() != View.VISIBLE) {
            loadTask.activity.photoRecycler.setVisibility(View.VISIBLE);
        }

        // Scrolling to the top takes precedence; otherwise the cached position is restored when
        // the activity has no module id (-1) or the load asked for a restore.
        if (loadTask.scrollToTop)
            loadTask.activity.photoRecycler.scrollToPosition(0);
        else if (loadTask.activity.moduleId == -1 || loadTask.restoreScroll)
            loadTask.activity.restoreScrollPosition();

        loadTask.activity.toolbar.setTitle(loadTask.album.getName());
    }
}
