/*
 * Maps second-volume paths to document URIs under the tree the user granted, which is read from
 * GuideState. transferFile and delete take that route when the destination sits on that volume or
 * when plain File deletion fails. Results come back as values, with null or false meaning failure,
 * and partly written targets are removed.
 */
package com.app.files.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.move.MoveTaskRunner;

/**
 * 通过已授权的文档树操作第二存储卷上的文件
 */
public class FileUtils {

    /**
     * 删除文件，File 删除失败时通过文档接口删除
     */
    public static boolean moveWithRoot(Context context, String path, MoveTaskRunner task) {
        // A cancelled task returns false before anything is deleted.
        if (MoveTaskRunner.isCancelled(task)) {
            return false;
        }
        return delete(context, new File(path));
    }

    /**
     * 第二存储卷上的路径对应的文档Uri，未授权或不在该卷上时返回null
     */
    public static String getDocumentUri(Context context, String path) {
        String granted = GuideState.getInstance().getGrantedUri();
        List<String> volumes = StorageUtils.getStorageVolumes(context);
        // Index 1 of the volume list is taken as the second volume, and the check is a plain
        // string prefix on the path.
        if (TextUtils.isEmpty(granted) || volumes.size() < 2 || !path.startsWith(volumes.get(1))) {
            return null;
        }
        Uri treeUri = Uri.parse(granted);
        // document ids look like "<volume id>:<path relative to the volume root>"
        String treeId = DocumentsContract.getTreeDocumentId(treeUri);
        // With tree id "X:Pictures" and path "/storage/X/DCIM/a.jpg" on volume "/storage/X",
        // rootId is "X:" and the document id becomes "X:DCIM/a.jpg".
        String rootId = treeId.substring(0, treeId.indexOf(':') + 1);
        String relative = path.substring(volumes.get(1).length());
        if (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, rootId + relative).toString();
    }

    /**
     * 拷贝文件，目标在第二存储卷上时通过文档接口写入；move 为 true 时再删除原文件
     *
     * @return 成功返回目标路径，否则返回null
     */
    public static String transferFile(Context context, File src, File dst, boolean move, MoveTaskRunner task) {
        ContentResolver resolver = context.getContentResolver();
        boolean done = false;
        // Mode rwt truncates an existing document so no bytes of an older, longer file stay
        // behind; both streams are closed before done is checked.
        try (InputStream in = new FileInputStream(src); OutputStream out = getDocumentUri(context, dst.getAbsolutePath()) == null
                ? new FileOutputStream(dst) : resolver.openOutputStream(createDocument(context, dst, "application/octet-stream"), "rwt")) {
            done = MoveUtils.copy(in, out, task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!done) {
            delete(context, dst);
            return null;
        }
        // If the source can't be removed after a move, the new copy is deleted so the file doesn't
        // end up in two places.
        if (move && !delete(context, src)) {
            delete(context, dst);
            return null;
        }
        return dst.getAbsolutePath();
    }

    private static Uri createDocument(Context context, File file, String mimeType) throws Exception {
        Uri uri = Uri.parse(getDocumentUri(context, file.getAbsolutePath()));
        if (file.exists()) {
            return uri;
        }
        File parent = file.getParentFile();
        // Missing parent folders are created first as directory documents, recursing upward until
        // an existing folder is found.
        if (!parent.exists()) {
            createDocument(context, parent, DocumentsContract.Document.MIME_TYPE_DIR);
        }
        Uri parentUri = Uri.parse(getDocumentUri(context, parent.getAbsolutePath()));
        return DocumentsContract.createDocument(context.getContentResolver(), parentUri, mimeType, file.getName());
    }

    private static boolean delete(Context context, File file) {
        // A file that is already gone counts as deleted.
        if (file.delete() || !file.exists()) {
            return true;
        }
        try {
            String uri = getDocumentUri(context, file.getAbsolutePath());
            return uri != null && DocumentsContract.deleteDocument(context.getContentResolver(), Uri.parse(uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
