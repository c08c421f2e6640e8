/*
 * Renames a file in place. The direct attempt uses File.renameTo with the full target path. The
 * privileged attempt looks up the document uri through FileUtils and calls
 * DocumentsContract.renameDocument with the name from PathUtils.getDisplayName.
 */
package app.move;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.app.files.model.FileMoveTarget;
import com.app.files.util.FileUtils;
import com.app.files.util.PathUtils;

import java.io.File;

/**
 * 重命名文件
 *
 */
public class RenameItem<T extends FileMoveTarget> extends AbstractMoveItem<T> {

    public RenameItem(T target) {
        super(target);
    }

    @Override
    protected boolean tryPrivileged(Context context, MoveTaskRunner task) {
        try {
            // 1. get the old path and the new name.
            String oldPath = target.getPath();
            // renameDocument takes a name rather than a path, so only this name from the target is
            // used.
            String newName = PathUtils.getDisplayName(target.getTargetPath());
            File oldFile = new File(oldPath);
            if (!oldFile.exists()) {
                return false;
            }

            // 2. get the document uri and rename.
            ContentResolver resolver = context.getContentResolver();
            String docWholeId = FileUtils.getDocumentUri(context, oldPath);
            // Without a document uri the method falls through to false.
            if (docWholeId != null) {
                Uri retUri = DocumentsContract.renameDocument(resolver, Uri.parse(docWholeId), newName);
                // A non-null returned uri is the only sign of success; any exception is logged and
                // gives false.
                return retUri != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected boolean tryDirect(Context context, MoveTaskRunner task) {
        return new File(target.getPath()).renameTo(new File(target.getTargetPath()));
    }

    @Override
    protected boolean matchesRoot(String volume) {
        // The destination counts too, so a rename onto the second volume path still reaches the
        // access check.
        return target.getPath().startsWith(volume) || target.getTargetPath().contains(volume);
    }

}
