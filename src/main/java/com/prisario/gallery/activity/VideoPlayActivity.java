/*
 * Plays one video passed in as a parcelable ImageEntity extra, with a title bar that the
 * controller shows and hides. interceptCreate reads the entity and finishes early if the intent or
 * the extra is missing. It also applies any screen orientation the caller requested. onViewCreated
 * relies on image being set, using it for the title and for the VideoPlayer's Uri. Pause and
 * resume are passed on to the player, and the screen closes when playback ends or back is tapped.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.MyController;
import com.prisario.gallery.module.video.VideoPlayer;
import com.lb.library.FileUtil;

import photo.view.hd.gallery.R;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener, MyController.VideoControllerListener {

    private VideoPlayer videoPlayer;
    private LinearLayout titleLayout;
    /**
     * start and interceptCreate both use this key, so they must agree on it.
     */
    public static String EXTRA_IMAGE_ENTITY = "imageEntity";
    private ImageEntity image;

    public static void start(BaseActivity activity, ImageEntity imageEntity) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra(EXTRA_IMAGE_ENTITY, imageEntity);
        activity.startActivity(intent);
    }

    @Override
    protected void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        View rootView = findViewById(R.id.root_layout);
        TextView title = (TextView) findViewById(R.id.title_play);
        // The title is the file name from the path without its extension.
        title.setText(FileUtil.getNameWithoutExtension(image.getFilePath()));
        findViewById(R.id.surface_layout).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        videoPlayer = new VideoPlayer(rootView, this, Uri.parse(image.getFilePath())) {
            @Override
            public void onFinish() {
                // When the player reports that playback has finished, the screen closes.
                finish();
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return super.onError(mp, what, extra);
            }
        };

        videoPlayer.getController().setListener(this);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        // The title bar starts hidden until the controller calls show, and hide hides it again.
        titleLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_player;
    }

    @Override
    public void hide() {
        titleLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void onPause() {
        // The player is paused before the base onPause runs, and resumed before the base onResume
        // runs.
        videoPlayer.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        videoPlayer.resume();
        super.onResume();
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return false;
    }

    @Override
    public void show() {
        titleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return true;
        }
        // image is assigned inside the condition. Returning true after finish tells the caller
        // that creation was intercepted.
        if ((image = intent.getParcelableExtra(EXTRA_IMAGE_ENTITY)) == null) {
            finish();
            return true;
        }

        // An orientation passed by the caller is applied only when it differs from the current
        // request. This skips an unneeded setRequestedOrientation, which can trigger a
        // configuration change. The value defaults to SCREEN_ORIENTATION_UNSPECIFIED when
        // unreadable.
        if (intent.hasExtra(MediaStore.EXTRA_SCREEN_ORIENTATION)) {
            int orientation = intent.getIntExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if (orientation != getRequestedOrientation()) {
                setRequestedOrientation(orientation);
            }
        }
        return super.interceptCreate(savedInstanceState);
    }

}
