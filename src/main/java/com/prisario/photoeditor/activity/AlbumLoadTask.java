/*
 * Runs on a background thread to load the photos of one album by its name, then posts an
 * AlbumResultTask to the activity's UI thread with the result and the two scroll flags this task
 * carries.
 */
package com.prisario.photoeditor.activity;

import app.util.MediaQuery;

import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.OriginalPhoto;

import java.util.ArrayList;

class AlbumLoadTask implements Runnable {

    final PictureSelectActivity activity;
    final Album album;
    final boolean scrollToTop;
    final boolean restoreScroll;

    AlbumLoadTask(PictureSelectActivity activity, Album album, boolean scrollToTop, boolean restoreScroll) {
        this.activity = activity;
        this.album = album;
        this.scrollToTop = scrollToTop;
        this.restoreScroll = restoreScroll;
    }

    @Override
    public void run() {
        // The query goes through the activity's content resolver and only uses the album name.
        final ArrayList<OriginalPhoto> photos = MediaQuery.queryPhotosInAlbum(activity.getContentResolver(), album.getName());
        activity.runOnUiThread(new AlbumResultTask(this, photos));
    }
}
