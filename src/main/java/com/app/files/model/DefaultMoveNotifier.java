/*
 * Both guide callbacks try to open the system folder picker through a headless GrantFragment added
 * to the calling Activity. When the picker closes, or cannot be shown, release calls
 * grantPermission on the MoveTaskRunner registered under that task id, whether or not access was
 * granted. A chosen tree is kept with a persistable permission and stored in GuideState for later
 * file jobs. Progress is shown separately, as an ongoing notification keyed by the task id.
 */
package com.app.files.model;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.app.files.util.GuideState;

import app.move.MoveTaskRunner;

/**
 * 进度显示为普通通知；授权引导打开系统的文档树选择，选择结束后放行等待授权的任务
 */
public class DefaultMoveNotifier implements MoveNotifier {
    private static final String CHANNEL_ID = "file_task";

    @Override
    public void showStepGuide(Context context, int taskId) {
        GrantFragment.request(context, taskId);
    }

    @Override
    public void showFinalGuide(Context context, int taskId) {
        GrantFragment.request(context, taskId);
    }

    @Override
    public void updateProgress(Context context, int taskId, int current, int total) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the service there is nothing to show, so this progress update is skipped.
        if (manager == null) {
            return;
        }
        // -1 while a guide is shown, total once the task is finished
        if (current < 0 || current >= total) {
            manager.cancel(taskId);
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Since Android 8 a notification needs a channel; creating one that already exists
            // again only refreshes it, and low importance keeps the progress updates silent.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(current + "/" + total)
                .setProgress(total, current, false)
                .setOngoing(true);
        // The task id doubles as the notification id, so each update replaces the same
        // notification.
        manager.notify(taskId, builder.build());
    }

    private static void release(int taskId) {
        // When no runner is registered under taskId, nothing is resumed.
        MoveTaskRunner runner = MoveTaskRunner.getRunning(taskId);
        if (runner != null) {
            runner.grantPermission();
        }
    }

    /**
     * 无界面的 Fragment，负责打开文档树选择并接收结果
     */
    public static class GrantFragment extends Fragment {
        private static final String KEY_TASK_ID = "task_id";

        static void request(Context context, int taskId) {
            if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                // No screen to ask from: the task goes on without the grant.
                release(taskId);
                return;
            }
            GrantFragment fragment = new GrantFragment();
            Bundle args = new Bundle();
            args.putInt(KEY_TASK_ID, taskId);
            fragment.setArguments(args);
            ((Activity) context).getFragmentManager().beginTransaction().add(fragment, KEY_TASK_ID).commitAllowingStateLoss();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // After the Activity is recreated, the restored fragment must not open a second
            // picker; the result of the first one still arrives here.
            if (savedInstanceState == null) {
                try {
                    startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                Uri uri = data.getData();
                // Without a persistable grant, access would end with the process, and the stored
                // URI would be useless after a restart.
                getActivity().getContentResolver().takePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                GuideState.getInstance().setGrantedUri(uri.toString());
            }
            finish();
        }

        /**
         * Called after every picker result and after a failed launch, so the waiting task is
         * resumed even when nothing was granted.
         */
        private void finish() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            release(getArguments().getInt(KEY_TASK_ID));
        }
    }
}
