/*
 * Moves a file or folder by source path alone: the direct attempt goes to MoveUtils.moveDirect and
 * the privileged attempt to FileUtils.moveWithRoot, each receiving the runner.
 */
package app.move;

import android.content.Context;

import com.app.files.model.FileTaskResult;
import com.app.files.util.FileUtils;
import com.app.files.util.MoveUtils;

/**
 * 简单的移动文件和文件夹
 *
 */
public class SimpleMoveItem<T extends FileTaskResult> extends AbstractMoveItem<T> {
    public SimpleMoveItem(T target) {
        super(target);
    }

    /**
     * With the default volume test, only a source on the second volume reaches this attempt.
     */
    @Override
    protected boolean tryPrivileged(Context context, MoveTaskRunner task) {
        // 提权移动
        return FileUtils.moveWithRoot(context, getSourcePath(), task);
    }

    @Override
    protected boolean tryDirect(Context context, MoveTaskRunner task) {
        // 直接移动
        return MoveUtils.moveDirect(getSourcePath(), task);
    }

}
