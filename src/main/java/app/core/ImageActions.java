/*
 * Static entry points for gallery actions on ImageEntity objects: deleting, trashing, restoring,
 * hiding, unhiding, moving, copying, renaming, favouriting and rotating, plus launching share,
 * set-as, camera, editor, collage and video screens. Each action that changes files follows one
 * pattern: it builds one MoveItem per entity and hands them to a MoveTaskRunner with a per-item
 * FileTaskListener and a TaskListener, then submits it to TaskManager. The per-item listener sets
 * the destination through setTitle in onItemStart, and in onItemFinished it updates
 * ImageDbManager, HiddenImageDao and FileOperationManager for successful items only. The final
 * callback calls the caller's OnCompleteListener, shows a toast and posts a PositionedImage event
 * on MainThreadBus. Entities are changed in place, so callers see the new paths and times on the
 * objects they passed in.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftDisplay;
import com.prisario.appwall.gift.filter.GiftFilter;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.videoeditor.VideoCutActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.FileUtil;
import com.lb.library.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.ads.AdManager;
import app.ads.GalleryGroupUtils;
import app.photo.gallery.core.executor.BackgroundExecutor;
import app.editor.PhotoEditorLauncher;
import app.gallery.data.ImageDbManager;
import app.gallery.data.MediaScanner;
import app.gallery.dialog.AddToAlbumDialog;
import app.gallery.dialog.ConfirmDialog;
import app.gallery.dialog.DeleteDialog;
import app.gallery.event.MainThreadBus;
import app.gallery.event.PositionedImage;
import app.hide.db.HiddenImageDao;
import app.move.FileCopyItem;
import app.move.FileMoveItem;
import app.move.MoveItem;
import app.move.MoveTaskRunner;
import app.move.RenameItem;
import app.move.SafRenameItem;
import app.move.SimpleMoveItem;
import com.app.files.move.listener.FileTaskListener;
import com.app.files.model.DefaultMoveNotifier;
import com.app.files.model.FileTaskResult;
import com.app.files.task.FileOperationManager;
import com.app.files.task.TaskManager;
import app.util.PathUtils;

import photo.view.hd.gallery.R;

/**
 * Has no fields; the only state these methods touch lives in the entities passed in and in the
 * singletons they call.
 */
public class ImageActions {
    /**
     * Ends a pick flow: the chosen entity's path goes back to the calling activity as a file URI
     * with RESULT_OK, and the activity is then closed through AndroidUtil.end.
     */
    public static void returnImageResult(BaseActivity baseActivity, ImageEntity imageEntity) {
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(new File(imageEntity.getFilePath())));
        baseActivity.setResult(Activity.RESULT_OK, intent);
        AndroidUtil.end(baseActivity);
    }

    /**
     * Only shows the dialog; nothing is deleted or trashed until its click handler runs. Returns
     * true whether or not the dialog could be shown, so the result does not mean anything was
     * removed.
     */
    public static boolean confirmDelete(BaseActivity baseActivity, List<ImageEntity> list, OnCompleteListener onCompleteListener) {
        Dialog deleteDialog = new DeleteDialog(baseActivity, list, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // no trash retention: delete at once, else move to the trash
                if (DefaultValues.DEFAULT_TRASH_DAYS == 0) {
                    deleteImages(baseActivity, list, onCompleteListener);
                } else {
                    moveToTrash(baseActivity, list, onCompleteListener);
                }
            }
        });
        // If show throws, for example because the activity is already finishing, the exception is
        // ignored and no action runs.
        try {
            deleteDialog.show();
        } catch (Exception unused) {
        }
        return true;
    }

    /**
     * Flips the favourite state of one entity by writing the opposite of isFavorite to the
     * database on the caller's thread. Returns true only when at least one row changed.
     */
    public static boolean toggleFavorite(Context context, ImageEntity imageEntity) {
        boolean favorite;
        if (!imageEntity.isFavorite()) {
            favorite = true;
        } else {
            favorite = false;
        }
        List<ImageEntity> arrayList = new ArrayList<>();
        arrayList.add(imageEntity);
        // changeCollectState takes a list, so the single entity is wrapped in a one-element list;
        // the result is the number of rows it changed.
        int changeCollectState = ImageDbManager.getInstance().changeCollectState(arrayList, favorite);
        // The toast is chosen from the requested state and shown before the row count is checked,
        // so it appears even when 0 rows changed and the method returns false.
        ToastUtil.show(context, favorite ? R.string.collection_add : R.string.collection_remove);
        if (changeCollectState <= 0) {
            return false;
        }
        // Listeners are told only when the database actually changed.
        MainThreadBus.getInstance().post(PositionedImage.of(1));
        return true;
    }

    /**
     * Sets every entity in the list to the given favourite state. All work runs on
     * BackgroundExecutor, so the true returned here only means the job was queued, not that any
     * row changed.
     */
    public static boolean setFavorite(Context context, List<ImageEntity> list, boolean favorite) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int changeCollectState = ImageDbManager.getInstance().changeCollectState(list, favorite);
                ToastUtil.show(context, favorite ? R.string.collection_add : R.string.collection_remove);
                if (changeCollectState > 0) {
                    MainThreadBus.getInstance().post(PositionedImage.of(1));
                }
            }
        });
        return true;
    }

    /**
     * Removes files for good. It is reached from confirmDelete when the trash keeps nothing, and
     * from confirmDeletePermanently. The database cleanup for each file happens in the item
     * listener, and the caller is notified from the task callback.
     */
    private static void deleteImages(Context context, List<ImageEntity> list, OnCompleteListener onCompleteListener) {
        List<MoveItem<? extends FileTaskResult>> items = new ArrayList<>();
        MoveTaskRunner moveTaskRunner = new MoveTaskRunner(context, items);
        moveTaskRunner.setNotifier(new DefaultMoveNotifier());
        for (ImageEntity imageEntity : list) {
            // SimpleMoveItem is the item type used for outright deletion here and in
            // deleteExpiredTrash.
            items.add(new SimpleMoveItem(imageEntity));
        }
        moveTaskRunner.setItemListener(new FileTaskListener() {
            @Override
            public void onItemStart(Context itemContext, MoveItem<? extends FileTaskResult> moveItem) {
            }

            @Override
            public void onItemFinished(Context itemContext, MoveItem<? extends FileTaskResult> moveItem, boolean result) {
                // Only successful items touch the databases. Hidden or deleted entries lose their
                // hidden-table row; the rest lose their image row and their media entry.
                if (result) {
                    ImageEntity target = (ImageEntity) moveItem.getTarget();
                    if (!target.isHidden() && !target.isDeleted()) {
                        ImageDbManager.getInstance().deleteImage(target);
                        FileOperationManager.getInstance().deleteMedia(target.getFilePath());
                    } else {
                        HiddenImageDao.getInstance().deleteByPath(target.getFilePath());
                    }
                }
            }
        });
        moveTaskRunner.setCallback(new MoveTaskRunner.TaskListener() {
            @Override
            public void onFinished(List<MoveItem<? extends FileTaskResult>> finishedItems, int successCount) {
                // The completion listener runs before the success check, so callers are told when
                // the task ends whether it failed or not.
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete();
                }
                // A null result list or zero successes count as failure. Any success counts as
                // overall success: with 1 of 5 files deleted, the success toast and event are
                // shown.
                if (finishedItems == null || successCount <= 0) {
                    ToastUtil.show(context, R.string.delete_failed);
                    return;
                }
                ToastUtil.show(context, R.string.delete_success);
                MainThreadBus.getInstance().post(PositionedImage.of(8));
            }
        });
        TaskManager.getInstance().submit(moveTaskRunner);
    }

    /**
     * Sends entities to the trash. If any entity is hidden, the whole list takes a database-only
     * path: HiddenImageDao marks the rows as trashed and no file is renamed. Otherwise each file
     * is renamed to its hidden path, its image row and media entry are removed, and a row is added
     * to the hidden table.
     */
    public static void moveToTrash(BaseActivity baseActivity, List<ImageEntity> list, OnCompleteListener onCompleteListener) {
        List<MoveItem<? extends FileTaskResult>> items = new ArrayList<>();
        boolean containsHidden = false;
        for (ImageEntity imageEntity : list) {
            // The first hidden entry ends the scan. Rename items already collected are not used,
            // because the hidden branch below returns before any runner is built.
            if (imageEntity.isHidden()) {
                containsHidden = true;
                break;
            }
            items.add(new SafRenameItem(imageEntity));
        }
        if (containsHidden) {
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Every entity in the original list is passed, including the ones ahead of the
                    // first hidden entry.
                    HiddenImageDao.getInstance().setTrashTime(list, true);
                    if (onCompleteListener != null) {
                        // This runnable runs on a background thread, so the caller's listener is
                        // posted to the UI thread instead of being called directly.
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onCompleteListener.onComplete();
                            }
                        });
                    }
                    ToastUtil.show(baseActivity, R.string.delete_success);
                    MainThreadBus.getInstance().post(PositionedImage.of(6));
                }
            });
            return;
        }
        // Reached only when no entity is hidden, so every item here is a SafRenameItem for a
        // visible file.
        MoveTaskRunner moveTaskRunner = new MoveTaskRunner(baseActivity, items);
        moveTaskRunner.setNotifier(new DefaultMoveNotifier());
        moveTaskRunner.setItemListener(new FileTaskListener() {
            @Override
            public void onItemStart(Context itemContext, MoveItem<? extends FileTaskResult> moveItem) {
                // The delete time is stamped when the item starts, not when it succeeds, so a
                // failed item still keeps the new time on its in-memory entity.
                ImageEntity target = (ImageEntity) moveItem.getTarget();
                String hiddenPath = PathUtils.getHiddenPath(target.getFilePath());
                target.setDeleteTime(System.currentTimeMillis());
                target.setTitle(hiddenPath);
            }

            @Override
            public void onItemFinished(Context itemContext, MoveItem<? extends FileTaskResult> moveItem, boolean result) {
                if (result) {
                    ImageEntity target = (ImageEntity) moveItem.getTarget();
                    // The old path is captured first because setFilePath below replaces it with
                    // the trash location. deleteMedia still needs the old path to drop the
                    // original media entry.
                    String filePath = target.getFilePath();
                    // The image row is deleted while the entity still carries its old path. Only
                    // then is the entity moved to its new path and inserted into the hidden table,
                    // so the two tables never hold the same path.
                    ImageDbManager.getInstance().deleteImage(target);
                    target.setFilePath(target.getTargetPath());
                    HiddenImageDao.getInstance().insert(target);
                    FileOperationManager.getInstance().deleteMedia(filePath);
                }
            }
        });
        moveTaskRunner.setCallback(new MoveTaskRunner.TaskListener() {
            @Override
            public void onFinished(List<MoveItem<? extends FileTaskResult>> finishedItems, int successCount) {
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete();
                }
                if (finishedItems == null || successCount <= 0) {
                    ToastUtil.show(baseActivity, R.string.delete_failed);
                    return;
                }
                ToastUtil.show(baseActivity, R.string.delete_success);
                MainThreadBus.getInstance().post(PositionedImage.of(6));
            }
        });
        TaskManager.getInstance().submit(moveTaskRunner);
    }

    /**
     * Moves files into the album of groupEntity and keeps the entities, the image database and the
     * media store in step. Only successful items are updated, and the count of successes is shown
     * in the toast.
     */
    public static void moveImages(Context context, List<ImageEntity> list, GroupEntity groupEntity, OnCompleteListener onCompleteListener) {
        List<MoveItem<? extends FileTaskResult>> items = new ArrayList<>();
        MoveTaskRunner moveTaskRunner = new MoveTaskRunner(context, items);
        for (ImageEntity imageEntity : list) {
            items.add(new FileMoveItem(imageEntity));
        }
        moveTaskRunner.setNotifier(new DefaultMoveNotifier());
        moveTaskRunner.setItemListener(new FileTaskListener() {
            @Override
            public void onItemStart(Context itemContext, MoveItem<? extends FileTaskResult> moveItem) {
                // onItemStart computes the destination inside the target album and parks it in the
                // title. onItemFinished reads it back from there.
                ImageEntity target = (ImageEntity) moveItem.getTarget();
                target.setTitle(PathUtils.getAlbumTargetPath(target.getFilePath(), groupEntity.getAlbumPath()));
            }

            @Override
            public void onItemFinished(Context itemContext, MoveItem<? extends FileTaskResult> moveItem, boolean result) {
                if (result) {
                    ImageEntity imageEntityRaw = (ImageEntity) moveItem.getTarget();
                    // The old path is read before setFilePath overwrites it, because both
                    // updateImagePath and moveMedia need the old and the new path.
                    String oldPath = imageEntityRaw.getFilePath();
                    String newPath = imageEntityRaw.getTargetPath();
                    imageEntityRaw.setFilePath(newPath);
                    // Bucket id and name come from the target group, so the entity is listed under
                    // its new album after the move.
                    imageEntityRaw.setBucketId(PathUtils.getBucketId(groupEntity.getAlbumPath()));
                    imageEntityRaw.setBucketName(groupEntity.getBucketName());
                    ImageDbManager.getInstance().updateImagePath(imageEntityRaw, oldPath);
                    FileOperationManager.getInstance().moveMedia(oldPath, imageEntityRaw.getFilePath());
                }
            }
        });
        moveTaskRunner.setCallback(new MoveTaskRunner.TaskListener() {
            @Override
            public void onFinished(List<MoveItem<? extends FileTaskResult>> finishedItems, int successCount) {
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete();
                }
                if (finishedItems == null || successCount <= 0) {
                    ToastUtil.show(context, R.string.move_failed);
                    return;
                }
                // successCount is passed into the format string as text; 3 successes give the
                // string "3".
                ToastUtil.show(context, context.getString(R.string.move_file_count, "" + successCount));
                MainThreadBus.getInstance().post(PositionedImage.of(4));
            }
        });
        TaskManager.getInstance().submit(moveTaskRunner);
    }

    /**
     * Copies files into the album of groupEntity. Each successful copy becomes a new entity in the
     * image database and the media store, and the source entity keeps its own path and data.
     */
    public static void copyImages(Context context, List<ImageEntity> list, GroupEntity groupEntity, OnCompleteListener onCompleteListener) {
        List<MoveItem<? extends FileTaskResult>> items = new ArrayList<>();
        MoveTaskRunner moveTaskRunner = new MoveTaskRunner(context, items);
        moveTaskRunner.setNotifier(new DefaultMoveNotifier());
        for (ImageEntity imageEntity : list) {
            items.add(new FileCopyItem(imageEntity));
        }
        // Filled by the item listener and read by the final callback, so it holds exactly the
        // copies that succeeded, in completion order.
        List<ImageEntity> copies = new ArrayList<>();
        moveTaskRunner.setItemListener(new FileTaskListener() {
            @Override
            public void onItemStart(Context itemContext, MoveItem<? extends FileTaskResult> moveItem) {
                ImageEntity target = (ImageEntity) moveItem.getTarget();
                target.setTitle(PathUtils.getAlbumTargetPath(target.getFilePath(), groupEntity.getAlbumPath()));
            }

            @Override
            public void onItemFinished(Context itemContext, MoveItem<? extends FileTaskResult> moveItem, boolean result) {
                if (result) {
                    ImageEntity target = (ImageEntity) moveItem.getTarget();
                    String filePath = target.getFilePath();
                    // The destination was set through setTitle in onItemStart and is read back
                    // here through getTargetPath.
                    String title = target.getTargetPath();
                    // The copy keeps the source entity's path unchanged. Its favourite time is
                    // reset to 0 so the new file does not inherit the favourite state.
                    ImageEntity copy = target.copy();
                    copy.setFilePath(title);
                    copy.setBucketId(PathUtils.getBucketId(groupEntity.getAlbumPath()));
                    copy.setBucketName(groupEntity.getBucketName());
                    copy.setFavoriteTime(0L);
                    ImageDbManager.getInstance().insertImage(copy);
                    // The media store entry is keyed by the new path, and its values come from the
                    // copy, so they carry the new bucket and the cleared favourite time.
                    FileOperationManager.getInstance().updateMedia(title, MediaScanner.toContentValues(copy));
                    copies.add(copy);
                }
            }
        });
        moveTaskRunner.setCallback(new MoveTaskRunner.TaskListener() {
            @Override
            public void onFinished(List<MoveItem<? extends FileTaskResult>> finishedItems, int successCount) {
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete();
                }
                if (finishedItems == null || successCount <= 0) {
                    ToastUtil.show(context, R.string.copy_failed);
                    return;
                }
                ToastUtil.show(context, context.getString(R.string.copy_file_count, "" + successCount));
                // A single copy goes with the event, so an open viewer can add it to its list.
                MainThreadBus.getInstance().post(PositionedImage.of(5, copies.size() == 1 ? copies.get(0) : null));
            }
        });
        TaskManager.getInstance().submit(moveTaskRunner);
    }

    /**
     * Same as addToAlbum with finishAfter set to true: once the move or copy completes, the
     * activity returns RESULT_OK and closes.
     */
    public static void addToAlbumAndFinish(BaseActivity baseActivity, List<ImageEntity> list, GroupEntity groupEntity) {
        addToAlbum(baseActivity, list, groupEntity, true);
    }

    /**
     * Receives the user's choice from AddToAlbumDialog and starts either a move or a copy with the
     * arguments captured when the dialog was built.
     */
    static class CopyResultListener implements AddToAlbumDialog.ConfirmListener {
        final BaseActivity activity;
        final GroupEntity group;
        final List<ImageEntity> images;
        /**
         * Holds the finishAfter flag. When true, the completion listeners set RESULT_OK and end
         * the activity.
         */
        final boolean setResult;

        CopyResultListener(BaseActivity baseActivity, List<ImageEntity> list, GroupEntity groupEntity, boolean finishAfter) {
            this.activity = baseActivity;
            this.images = list;
            this.group = groupEntity;
            this.setResult = finishAfter;
        }

        @Override
        public void onConfirm(boolean move) {
            if (move) {
                ImageActions.moveImages(this.activity, this.images, this.group, new CopyFinishedSetResult(this));
            } else {
                ImageActions.copyImages(this.activity, this.images, this.group, new CopyFinishedDefault(this));
            }
        }
    }

    /**
     * Completion listener for the move branch. When setResult is on, it ends the activity with
     * RESULT_OK, whether or not any file moved.
     */
    static class CopyFinishedSetResult implements OnCompleteListener {
        CopyResultListener copyResultListener;

        CopyFinishedSetResult(CopyResultListener copyResultListener) {
            this.copyResultListener = copyResultListener;
        }

        @Override
        public void onComplete() {
            if (this.copyResultListener.setResult) {
                this.copyResultListener.activity.setResult(Activity.RESULT_OK);
                AndroidUtil.end(this.copyResultListener.activity);
            }
        }
    }

    /**
     * Completion listener for the copy branch. Its behaviour matches CopyFinishedSetResult: it
     * ends the activity with RESULT_OK only when setResult is on.
     */
    static class CopyFinishedDefault implements OnCompleteListener {
        CopyResultListener copyResultListener;

        CopyFinishedDefault(CopyResultListener copyResultListener) {
            this.copyResultListener = copyResultListener;
        }

        @Override
        public void onComplete() {
            if (this.copyResultListener.setResult) {
                this.copyResultListener.activity.setResult(Activity.RESULT_OK);
                AndroidUtil.end(this.copyResultListener.activity);
            }
        }
    }

    /**
     * Checks for free space first, then asks the user whether to move or copy. No file work starts
     * until the dialog confirms.
     */
    public static void addToAlbum(BaseActivity baseActivity, List<ImageEntity> list, GroupEntity groupEntity, boolean finishAfter) {
        long totalSize = 0L;

        for (ImageEntity imageEntity : list) {
            // The needed space is the sum of all entity sizes. For example, three files of 2, 3
            // and 5 MB need 10 MB at the album path, whether they will be moved or copied.
            totalSize += imageEntity.getSize();
        }
        // When space is short, only a toast is shown and no dialog appears.
        if (!StorageUtils.hasEnoughSpace(groupEntity.getAlbumPath(), totalSize)) {
            ToastUtil.show(baseActivity, R.string.space_is_running_out_of);
            return;
        }
        new AddToAlbumDialog(baseActivity, list.size(), groupEntity.getBucketName(), new CopyResultListener(baseActivity, list, groupEntity, finishAfter)).show();
    }

    /**
     * Renames one file in its own folder and keeps the extension. It returns false only when the
     * name is already taken; otherwise it returns true once the rename task is submitted, before
     * the rename has run.
     */
    public static boolean renameImage(Context context, ImageEntity imageEntity, String newName, OnCompleteListener onCompleteListener) {
        String extension = FileUtil.getExtension(imageEntity.getFilePath(), true);
        // The candidate path is the parent folder, a separator, the new name and the extension
        // from FileUtil. For "/sdcard/DCIM/a.jpg" renamed to "b", with ".jpg" returned as the
        // extension, the existence check looks at "/sdcard/DCIM/b.jpg".
        String newPath = new File(imageEntity.getFilePath()).getParent() + File.separator + newName + extension;
        if (new File(newPath).exists()) {
            ToastUtil.show(context, R.string.name_has_existed);
            return false;
        }
        List<MoveItem<? extends FileTaskResult>> items = new ArrayList<>();
        // Unlike the other tasks, the destination is set before the runner is built, because this
        // task has only one known entity and its onItemStart does nothing.
        imageEntity.setTitle(PathUtils.getRenamedPath(imageEntity.getFilePath(), newName));
        items.add(new RenameItem(imageEntity));
        MoveTaskRunner moveTaskRunner = new MoveTaskRunner(context, items);
        moveTaskRunner.setNotifier(new DefaultMoveNotifier());
        moveTaskRunner.setItemListener(new FileTaskListener() {
            @Override
            public void onItemStart(Context itemContext, MoveItem<? extends FileTaskResult> moveItem) {
            }

            @Override
            public void onItemFinished(Context itemContext, MoveItem<? extends FileTaskResult> moveItem, boolean result) {
                if (result) {
                    ImageEntity target = (ImageEntity) moveItem.getTarget();
                    String filePath = target.getFilePath();
                    // The old path is kept in filePath, because updateImagePath and renameMedia
                    // both need the old and the new path after the entity has been moved to the
                    // new one.
                    target.setFilePath(target.getTargetPath());
                    ImageDbManager.getInstance().updateImagePath(target, filePath);
                    FileOperationManager.getInstance().renameMedia(filePath, target.getTargetPath());
                }
            }
        });
        moveTaskRunner.setCallback(new MoveTaskRunner.TaskListener() {
            @Override
            public void onFinished(List<MoveItem<? extends FileTaskResult>> finishedItems, int successCount) {
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete();
                }
                // Failure shows no toast here; the caller learns of the end only through
                // onCompleteListener.
                if (finishedItems != null && successCount > 0) {
                    ToastUtil.show(context, context.getString(R.string.toast_rename_success));
                    MainThreadBus.getInstance().post(PositionedImage.of(2));
                }
            }
        });
        TaskManager.getInstance().submit(moveTaskRunner);
        return true;
    }

    /**
     * Adds degrees to the rotation stored in the duration field and keeps the result below 360 by
     * taking the remainder. For a stored 270 plus 90, (270 + 90) % 360 is 0. A negative sum stays
     * negative: 0 plus -90 gives -90.
     */
    public static void rotateImage(ImageEntity imageEntity, int degrees) {
        int rotation = (imageEntity.getDuration() + degrees) % 360;
        imageEntity.setDuration(rotation);
        int width = imageEntity.getWidth();
        int height = imageEntity.getHeight();
        // Any turn other than 180 swaps width and height. A 90 turn of a 4000x3000 entity makes it
        // 3000x4000, while a 180 turn keeps its size.
        if (degrees != 180) {
            imageEntity.setWidth(height);
            imageEntity.setHeight(width);
        }
        // The rotation is written to whichever table holds the entity: the hidden table for hidden
        // entries, the image database otherwise.
        if (imageEntity.isHidden()) {
            HiddenImageDao.getInstance().updateRotation(imageEntity, rotation);
        } else {
            ImageDbManager.getInstance().updateRotation(imageEntity, rotation);
        }
        MainThreadBus.getInstance().post(PositionedImage.of(3));
    }

    /**
     * Opens a chooser for ACTION_ATTACH_DATA, which lets another app use the image, for example as
     * wallpaper or a contact photo. It is started with request code 7, so the activity can match
     * the result.
     */
    public static void setImageAs(BaseActivity baseActivity, ImageEntity imageEntity) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.putExtra("mimeType", "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(GalleryGroupUtils.getFileUri(baseActivity, imageEntity.getFilePath()), "image/*");
        // On Android N and later, write permission is added to the read grant for the receiving
        // app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        baseActivity.startActivityForResult(Intent.createChooser(intent, baseActivity.getString(R.string.set_up_photos)), 7);
    }

    /**
     * Shares one image through ACTION_SEND. A null entity does nothing.
     */
    public static void shareImage(Context context, ImageEntity imageEntity) {
        if (imageEntity != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            List<ImageEntity> arrayList = new ArrayList<>();
            arrayList.add(imageEntity);
            // A media store URI is preferred. When the query finds none, the method falls back to
            // file URIs built from the path, and only the first URI is attached.
            List<Uri> queryMediaUris = GalleryGroupUtils.queryMediaUris(context, arrayList);
            if (queryMediaUris.isEmpty()) {
                queryMediaUris = GalleryGroupUtils.toFileUris(context, arrayList);
            }
            intent.putExtra(Intent.EXTRA_STREAM, queryMediaUris.get(0));
            // NEW_TASK is set because context may not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        }
    }

    /**
     * Opens the still-image camera with request code 1. Nothing is attached to receive the
     * picture, so the gallery must pick up the new photo another way.
     */
    public static void openCamera(BaseActivity baseActivity) {
        Intent intent = new Intent();
        intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        baseActivity.startActivityForResult(intent, 1);
    }

    /**
     * The editor is launched inside the runnable given to AdManager.showFeatureInterstitial, with
     * the file URI of the entity and request code 3.
     */
    public static void editImage(BaseActivity baseActivity, ImageEntity imageEntity) {
        AdManager.showFeatureInterstitial(baseActivity, false, new Runnable() {
            @Override
            public void run() {
                PhotoEditorLauncher.startEditor(baseActivity, Uri.fromFile(new File(imageEntity.getFilePath())), 3);
            }
        });
    }

    /**
     * Opens the collage picker for up to nine entries. The size check counts every entry, images
     * and others alike, so a list of 10 is refused even if only 5 of them are images.
     */
    public static boolean makeCollage(BaseActivity baseActivity, List<ImageEntity> list) {
        if (list.size() <= 9) {
            AdManager.showFeatureInterstitial(baseActivity, false, new Runnable() {
                @Override
                public void run() {
                    // Only image-type entries are passed on, and at most nine of them. For
                    // example, nine entries including two videos give seven paths.
                    ArrayList<String> paths = new ArrayList<>(Math.min(9, list.size()));
                    for (ImageEntity imageEntity : list) {
                        if (imageEntity.isImageType()) {
                            paths.add(imageEntity.getFilePath());
                            if (paths.size() == 9) {
                                break;
                            }
                        }
                    }
                    // Sets the pending interstitial flag only when the collage is started from
                    // MainActivity.
                    if (baseActivity instanceof MainActivity) {
                        AdManager.setInterstitialPending(true);
                    }
                    // The result goes under DCIM/Pictures on external storage, and the picker is
                    // started with request code 2.
                    PhotoEditorLauncher.startPictureSelect(baseActivity, paths,
                            Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Pictures", 2);
                }
            });
            return true;
        }
        ToastUtil.show(baseActivity, R.string.collages_max_count);
        return false;
    }

    /**
     * Opens the video cutter for the entity with request code 4, from inside the interstitial
     * runnable. Always returns true, even before the cutter opens.
     */
    public static boolean cutVideo(BaseActivity baseActivity, ImageEntity imageEntity) {
        AdManager.showFeatureInterstitial(baseActivity, false, new Runnable() {
            @Override
            public void run() {
                VideoCutActivity.start(baseActivity, imageEntity, 4);
            }
        });
        return true;
    }

    /**
     * Renames the group in the database on BackgroundExecutor, and posts an event only when rows
     * changed. The true it returns only means the job was queued.
     */
    public static boolean renameGroup(GroupEntity groupEntity, String name) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (ImageDbManager.getInstance().renameGroup(groupEntity, name) > 0) {
                    MainThreadBus.getInstance().post(PositionedImage.of(2));
                }
            }
        });
        return true;
    }

    /**
     * Permanently deletes trashed entries older than the keep period. Their age is measured from
     * getDeleteTime.
     */
    public static void deleteExpiredTrash(Context context, List<ImageEntity> list) {
        List<MoveItem<? extends FileTaskResult>> items = new ArrayList<>();
        MoveTaskRunner moveTaskRunner = new MoveTaskRunner(context, items);
        // One timestamp is taken for the whole list, so every entry is measured against the same
        // moment.
        long currentTimeMillis = System.currentTimeMillis();
        for (ImageEntity imageEntity : list) {
            // The keep period is computed in milliseconds with long arithmetic, so it does not
            // overflow int. With 30 days it is 30 × 86,400,000 = 2,592,000,000 ms. With 0 days,
            // every entry whose delete time is in the past qualifies.
            if (currentTimeMillis - imageEntity.getDeleteTime() > DefaultValues.DEFAULT_TRASH_DAYS * 24L * 60L * 60L * 1000L) {
                items.add(new SimpleMoveItem(imageEntity));
            }
        }
        // When no entry has expired, no listener is attached and nothing is submitted.
        if (items.size() > 0) {
            moveTaskRunner.setItemListener(new FileTaskListener() {
                @Override
                public void onItemStart(Context itemContext, MoveItem<? extends FileTaskResult> moveItem) {
                }

                @Override
                public void onItemFinished(Context itemContext, MoveItem<? extends FileTaskResult> moveItem, boolean result) {
                    if (result) {
                        ImageEntity target = (ImageEntity) moveItem.getTarget();
                        // Only the hidden-table row is removed. Trashed files have no image row or
                        // media entry left to clear.
                        HiddenImageDao.getInstance().deleteByPath(target.getFilePath());
                    }
                }
            });
            moveTaskRunner.setCallback(new MoveTaskRunner.TaskListener() {
                @Override
                public void onFinished(List<MoveItem<? extends FileTaskResult>> finishedItems, int successCount) {
                    // No toast or completion listener here; this cleanup reports only through the
                    // bus event.
                    if (finishedItems != null && successCount > 0) {
                        MainThreadBus.getInstance().post(PositionedImage.of(0));
                    }
                }
            });
            TaskManager.getInstance().submit(moveTaskRunner);
        }
    }

    /**
     * Finds the gift entry whose app key contains "veditorMaker". If it is installed, the app is
     * launched; if not, its detail is shown. If no such entry exists, the app wall is shown.
     */
    public static void launchVideoMaker(BaseActivity baseActivity) {
        GiftEntity gift = AppWallManager.getInstance().getGiftProvider().findGift(new GiftFilter<GiftEntity>() {
            @Override
            public GiftEntity filter(List<GiftEntity> list) {
                GiftEntity giftEntity;
                Iterator<GiftEntity> it = list.iterator();
                // giftEntity is reset to null at the start of each pass, so when the iterator runs
                // out the filter returns null instead of the last entry it checked. Entries with a
                // null app key are skipped.
                do {
                    giftEntity = null;
                    if (!it.hasNext()) {
                        break;
                    }
                    giftEntity = it.next();
                } while (giftEntity.getAppKey() == null || !giftEntity.getAppKey().contains("veditorMaker"));
                return giftEntity;
            }
        });
        if (gift != null) {
            if (!gift.isInstalled()) {
                GiftDisplay.showGiftDetail(baseActivity, gift, null);
            } else {
                openLaunchApp(baseActivity, gift.getPackageName());
            }
        } else {
            AppWallManager.getInstance().showAppWall(baseActivity);
        }
    }

    /**
     * Starts the launcher activity of packageName in a new task. Any exception is swallowed,
     * including the one from addCategory when no launch intent exists for that package.
     */
    private static void openLaunchApp(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        } catch (Exception unused) {
        }
    }

    /**
     * Asks for confirmation, then restores the entities. Hidden entries are only taken out of the
     * trash in HiddenImageDao, while visible files are renamed back to their normal paths.
     */
    public static void restoreFromTrash(BaseActivity baseActivity, List<ImageEntity> list, OnCompleteListener onCompleteListener) {
        Dialog confirmDialog = new ConfirmDialog(baseActivity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<MoveItem<? extends FileTaskResult>> items = new ArrayList<>();
                List<ImageEntity> hiddenImages = new ArrayList<>();
                // The list is split: hidden entries are handled by the database alone, and every
                // other entry gets a SafRenameItem.
                for (ImageEntity imageEntity : list) {
                    if (imageEntity.isHidden()) {
                        hiddenImages.add(imageEntity);
                    } else {
                        items.add(new SafRenameItem(imageEntity));
                    }
                }
                if (hiddenImages.size() > 0) {
                    // This database write runs directly in the click handler, on the UI thread.
                    HiddenImageDao.getInstance().setTrashTime(hiddenImages, false);
                    // When every entry was hidden, no file work is left. The method reports
                    // success at once and returns without building a runner.
                    if (hiddenImages.size() == list.size()) {
                        if (onCompleteListener != null) {
                            baseActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onCompleteListener.onComplete();
                                }
                            });
                        }
                        ToastUtil.show(baseActivity, R.string.restore_success);
                        MainThreadBus.getInstance().post(PositionedImage.of(10));
                        return;
                    }
                }
                // Reached with the entries that are not hidden. In a mixed list, the hidden ones
                // above have already been restored in the database.
                MoveTaskRunner moveTaskRunner = new MoveTaskRunner(baseActivity, items);
                moveTaskRunner.setNotifier(new DefaultMoveNotifier());
                moveTaskRunner.setItemListener(new FileTaskListener() {
                    @Override
                    public void onItemStart(Context context, MoveItem<? extends FileTaskResult> moveItem) {
                        ImageEntity target = (ImageEntity) moveItem.getTarget();
                        // The destination is the unhidden form of the current trash path, and
                        // onItemFinished reads it back through getTargetPath.
                        target.setTitle(PathUtils.getUnhiddenPath(target.getFilePath()));
                    }

                    @Override
                    public void onItemFinished(Context context, MoveItem<? extends FileTaskResult> moveItem, boolean result) {
                        if (result) {
                            ImageEntity target = (ImageEntity) moveItem.getTarget();
                            // The old trash path is kept because the hidden-table row is found by
                            // it. The entity then gets its restored path before it is inserted
                            // into the image database and the media store.
                            String filePath = target.getFilePath();
                            String title = target.getTargetPath();
                            target.setFilePath(title);
                            ImageDbManager.getInstance().insertImage(target);
                            HiddenImageDao.getInstance().deleteByPath(filePath);
                            FileOperationManager.getInstance().updateMedia(title, MediaScanner.toContentValues(target));
                        }
                    }
                });
                moveTaskRunner.setCallback(new MoveTaskRunner.TaskListener() {
                    @Override
                    public void onFinished(List<MoveItem<? extends FileTaskResult>> finishedItems, int successCount) {
                        if (onCompleteListener != null) {
                            onCompleteListener.onComplete();
                        }
                        if (finishedItems == null || successCount <= 0) {
                            ToastUtil.show(baseActivity, R.string.restore_failed);
                            return;
                        }
                        ToastUtil.show(baseActivity, R.string.restore_success);
                        MainThreadBus.getInstance().post(PositionedImage.of(10));
                    }
                });
                TaskManager.getInstance().submit(moveTaskRunner);
            }
        });
        try {
            confirmDialog.show();
        } catch (Exception unused) {
        }
    }

    /**
     * Hides files by renaming each one to its hidden path and moving its record from the image
     * database to the hidden table. Nothing happens until a password exists.
     */
    public static boolean hideImages(Context context, List<ImageEntity> list, OnCompleteListener onCompleteListener) {
        // Without a password, the user is sent to set one and false is returned. In that case
        // context must be a BaseActivity, or the cast throws ClassCastException.
        if (!isPasswordSet()) {
            SetPasswordActivity.start((BaseActivity) context);
            return false;
        }
        List<MoveItem<? extends FileTaskResult>> items = new ArrayList<>();
        for (ImageEntity imageEntity : list) {
            items.add(new SafRenameItem(imageEntity));
        }
        MoveTaskRunner moveTaskRunner = new MoveTaskRunner(context, items);
        moveTaskRunner.setNotifier(new DefaultMoveNotifier());
        moveTaskRunner.setItemListener(new FileTaskListener() {
            @Override
            public void onItemStart(Context itemContext, MoveItem<? extends FileTaskResult> moveItem) {
                ImageEntity target = (ImageEntity) moveItem.getTarget();
                target.setTitle(PathUtils.getHiddenPath(target.getFilePath()));
            }

            @Override
            public void onItemFinished(Context itemContext, MoveItem<? extends FileTaskResult> moveItem, boolean result) {
                if (result) {
                    ImageEntity target = (ImageEntity) moveItem.getTarget();
                    String filePath = target.getFilePath();
                    ImageDbManager.getInstance().deleteImage(target);
                    target.setFilePath(target.getTargetPath());
                    // The hide time is stamped only on success, just before the insert, so it is
                    // stored with the hidden row.
                    target.setHideTime(System.currentTimeMillis());
                    HiddenImageDao.getInstance().insert(target);
                    // hideMedia takes the new hidden path and deleteMedia takes the old one, so
                    // the media store forgets the visible file.
                    FileOperationManager.getInstance().hideMedia(target.getTargetPath());
                    FileOperationManager.getInstance().deleteMedia(filePath);
                }
            }
        });
        moveTaskRunner.setCallback(new MoveTaskRunner.TaskListener() {
            @Override
            public void onFinished(List<MoveItem<? extends FileTaskResult>> finishedItems, int successCount) {
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete();
                }
                if (finishedItems == null || successCount <= 0) {
                    ToastUtil.show(context, R.string.hide_error);
                    return;
                }
                ToastUtil.show(context, R.string.hide_success);
                MainThreadBus.getInstance().post(PositionedImage.of(6));
            }
        });
        TaskManager.getInstance().submit(moveTaskRunner);
        return true;
    }

    /**
     * The reverse of hideImages: each file is renamed to its unhidden path. On success, the entity
     * goes back into the image database and the media store, and its hidden-table row is removed.
     */
    public static void unhideImages(Context context, List<ImageEntity> list, OnCompleteListener onCompleteListener) {
        List<MoveItem<? extends FileTaskResult>> items = new ArrayList<>();
        for (ImageEntity imageEntity : list) {
            items.add(new SafRenameItem(imageEntity));
        }
        MoveTaskRunner moveTaskRunner = new MoveTaskRunner(context, items);
        moveTaskRunner.setNotifier(new DefaultMoveNotifier());
        moveTaskRunner.setItemListener(new FileTaskListener() {
            @Override
            public void onItemStart(Context itemContext, MoveItem<? extends FileTaskResult> moveItem) {
                ImageEntity target = (ImageEntity) moveItem.getTarget();
                target.setTitle(PathUtils.getUnhiddenPath(target.getFilePath()));
            }

            @Override
            public void onItemFinished(Context itemContext, MoveItem<? extends FileTaskResult> moveItem, boolean result) {
                if (result) {
                    ImageEntity target = (ImageEntity) moveItem.getTarget();
                    String filePath = target.getFilePath();
                    String title = target.getTargetPath();
                    target.setFilePath(title);
                    ImageDbManager.getInstance().insertImage(target);
                    HiddenImageDao.getInstance().deleteByPath(filePath);
                    FileOperationManager.getInstance().updateMedia(title, MediaScanner.toContentValues(target));
                }
            }
        });
        moveTaskRunner.setCallback(new MoveTaskRunner.TaskListener() {
            @Override
            public void onFinished(List<MoveItem<? extends FileTaskResult>> finishedItems, int successCount) {
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete();
                }
                // On failure, this method reuses the hide error string.
                if (finishedItems != null && successCount > 0) {
                    ToastUtil.show(context, R.string.unencrypt_success);
                    MainThreadBus.getInstance().post(PositionedImage.of(7));
                } else {
                    ToastUtil.show(context, R.string.hide_error);
                }
            }
        });
        TaskManager.getInstance().submit(moveTaskRunner);
    }

    /**
     * Shows the delete dialog and, on confirmation, always deletes the files outright, whatever
     * the trash setting.
     */
    public static void confirmDeletePermanently(Context context, List<ImageEntity> list, OnCompleteListener onCompleteListener) {
        Dialog deleteDialog = new DeleteDialog(context, list, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageActions.deleteImages(context, list, onCompleteListener);
            }
        });
        try {
            deleteDialog.show();
        } catch (Exception unused) {
        }
    }

    /**
     * True when either the numeric password or the other password is non-empty; an empty value for
     * both counts as not set.
     */
    public static boolean isPasswordSet() {
        return (TextUtils.isEmpty(AppPreferences.getInstance().getSafeNumberPassword()) && TextUtils.isEmpty(AppPreferences.getInstance().getPassword())) ? false : true;
    }

    /**
     * True only when both the question and the answer are non-empty. Either one empty gives false.
     */
    public static boolean isSecurityQuestionSet() {
        return (TextUtils.isEmpty(AppPreferences.getInstance().getQuestion()) || TextUtils.isEmpty(AppPreferences.getInstance().getAnswer())) ? false : true;
    }

    /**
     * Called once when an action ends, whether it succeeded or not. Task-based actions call it
     * from the MoveTaskRunner callback, and the database-only branches post it to the UI thread.
     */
    public static interface OnCompleteListener {
        void onComplete();
    }
}
