/*
 * Moves a file to its target path, passing a true flag where the copy item passes false. The
 * direct attempt creates the destination and then transfers through MoveUtils, and the privileged
 * attempt transfers through FileUtils. Cancellation is checked right before each transfer, and
 * success means the helper returned a non-empty string.
 */
package app.move;

import android.content.Context;
import android.text.TextUtils;

import com.app.files.model.FileMoveTarget;
import com.app.files.util.FileUtils;
import com.app.files.util.MoveUtils;
import com.lb.library.FileUtil;

import java.io.File;

/**
 * 裁剪文件
 *
 */
public class FileMoveItem<T extends FileMoveTarget> extends AbstractMoveItem<T> {

    public FileMoveItem(T target) {
        super(target);
    }

    @Override
    protected boolean tryPrivileged(Context context, MoveTaskRunner task) {
        File oldFile = new File(target.getPath());
        File newFile = new File(target.getTargetPath());
        // 提权移动
        if (oldFile.exists()) {
            // 能执行拷贝，说明源目录已检测存在
            if (MoveTaskRunner.isCancelled(task)) {
                return false;
            }
            // isCancelled above may block while paused, so the move resumes here only after resume
            // or reset.
            return !TextUtils.isEmpty(FileUtils.transferFile(context, oldFile, newFile, true, task));
        }

        return false;
    }

    @Override
    protected boolean tryDirect(Context context, MoveTaskRunner task) {
        // 直接移动
        File oldFile = new File(target.getPath());
        File newFile = new File(target.getTargetPath());
        // The destination path is created only for an existing source, so a failed transfer
        // leaves no empty file behind.
        if (oldFile.exists() && FileUtil.createFile(target.getTargetPath(), false) && newFile.exists()) {
            if (MoveTaskRunner.isCancelled(task)) {
                return false;
            }
            return !TextUtils.isEmpty(MoveUtils.transferDirectory(context, oldFile, newFile, true, task));
        }

        return false;
    }

    @Override
    protected boolean matchesRoot(String volume) {
        // The destination counts as well, so moving into the second volume from elsewhere still
        // reaches the access check.
        return target.getPath().startsWith(volume) || target.getTargetPath().contains(volume);
    }

}
