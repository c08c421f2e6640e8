/*
 * Copies a file to its target path and keeps the source, passing a false flag to the transfer
 * helpers. The direct attempt first creates the destination, and the privileged attempt hands both
 * files to FileUtils. Cancellation is checked right before each transfer, which counts as done
 * only when the helper returns a non-empty string.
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
 * 拷贝文件
 *
 */
public class FileCopyItem<T extends FileMoveTarget> extends AbstractMoveItem<T> {

    public FileCopyItem(T target) {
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
            // isCancelled may block here while the runner is paused, so a paused copy waits before
            // the transfer starts.
            return !TextUtils.isEmpty(FileUtils.transferFile(context, oldFile, newFile, false, task));
        }

        return false;
    }

    @Override
    protected boolean tryDirect(Context context, MoveTaskRunner task) {
        // 直接拷贝
        File oldFile = new File(target.getPath());
        File newFile = new File(target.getTargetPath());
        // The destination path is created only for an existing source, so a failed transfer
        // leaves no empty file behind.
        if (oldFile.exists() && FileUtil.createFile(target.getTargetPath(), false) && newFile.exists()) {
            if (MoveTaskRunner.isCancelled(task)) {
                return false;
            }
            return !TextUtils.isEmpty(MoveUtils.transferDirectory(context, oldFile, newFile, false, task));
        }

        return false;
    }

    @Override
    protected boolean matchesRoot(String volume) {
        // Matches when the source starts with the volume or the destination contains it, so
        // copying into the second volume also goes through the access check.
        return target.getPath().startsWith(volume) || target.getTargetPath().contains(volume);
    }

}
