/*
 * Renames a file, judging success by whether the target path exists afterwards. The direct attempt
 * calls File.renameTo. The privileged attempt builds a name from the target path and renames
 * through DocumentsContract. Both check the source exists, then check cancellation, which also
 * waits out a pause, before renaming.
 */
package app.move;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import com.app.files.model.FileMoveTarget;
import com.app.files.util.FileUtils;
import com.app.files.util.PathUtils;
import com.lb.library.FileUtil;

import java.io.File;

public class SafRenameItem<T extends FileMoveTarget> extends AbstractMoveItem<T> {
    public SafRenameItem(T target) {
        super(target);
    }

    @Override
    protected boolean tryPrivileged(Context context, MoveTaskRunner task) {
        try {
            // 1. check the old file.
            File oldFile = new File(getSourcePath());
            if (!oldFile.exists()) {
                return false;
            }

            // 2. get the new name.
            String newPath = target.getTargetPath();
            // A target without an extension is named by FileUtil.getName. Otherwise
            // PathUtils.getDisplayName supplies the new name.
            String newName = TextUtils.isEmpty(FileUtil.getExtension(newPath, true)) ? FileUtil.getName(newPath) : PathUtils.getDisplayName(newPath);
            if (MoveTaskRunner.isCancelled(task)) {
                return false;
            }

            // 3. get document uri and rename
            ContentResolver resolver = context.getContentResolver();
            // Looked up only after the cancellation check, so a stopped task skips the query.
            String docWholeId = FileUtils.getDocumentUri(context, getSourcePath());

            // Failures of the rename call are only logged; the existence check below decides the
            // result.
            try {
                DocumentsContract.renameDocument(resolver, Uri.parse(docWholeId), newName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 4. re-check new file.
            File f = new File(newPath);
            // The returned uri is ignored: an existing target path counts as success.
            return f.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected boolean tryDirect(Context context, MoveTaskRunner task) {
        File file = new File(getSourcePath());
        if (!file.exists()) {
            return false;
        }

        String newPath = target.getTargetPath();
        // May block while paused; a stop requested during the pause gives false before any rename.
        if (MoveTaskRunner.isCancelled(task)) {
            return false;
        }

        if (!file.renameTo(new File(newPath))) {
            // A false renameTo ends the attempt; otherwise the target path must also exist.
            return false;
        }

        // 检查重命名后的文件是否存在
        return new File(newPath).exists();
    }

    @Override
    protected boolean matchesRoot(String volume) {
        // Matches on the source prefix or a destination containing the volume, widening the
        // default test.
        return target.getPath().startsWith(volume) || target.getTargetPath().contains(volume);
    }
}
