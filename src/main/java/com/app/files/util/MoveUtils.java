/*
 * Deletes a path tree and transfers a file using plain java.io calls. Both stop early once
 * MoveTaskRunner.isCancelled reports the task cancelled. moveDirect removes a path depth-first,
 * children before the entry itself. transferDirectory tries a rename first; otherwise it streams
 * src into dst through the File copy, which wraps the stream copy and deletes a partial dst when
 * it fails.
 */
package com.app.files.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.move.MoveTaskRunner;

/**
 * 直接通过 File 操作文件，不经过文档授权
 */
public class MoveUtils {

    /**
     * 删除文件或文件夹
     */
    public static boolean moveDirect(String path, MoveTaskRunner task) {
        return delete(new File(path), task);
    }

    private static boolean delete(File file, MoveTaskRunner task) {
        // A cancelled task leaves this entry and everything below it in place and reports false.
        if (MoveTaskRunner.isCancelled(task)) {
            return false;
        }
        // listFiles is null for a plain file or an unreadable folder, so only the entry itself is
        // deleted then.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // A child's result is ignored; a child that stays behind makes the parent's delete
                // fail below.
                delete(child, task);
            }
        }
        // An entry that is already gone counts as deleted.
        return file.delete() || !file.exists();
    }

    /**
     * 移动时先尝试 renameTo，不行（如跨存储卷）再拷贝后删除原文件
     *
     * @return 成功返回目标路径，否则返回null
     */
    public static String transferDirectory(Context context, File src, File dst, boolean move, MoveTaskRunner task) {
        if (move && src.renameTo(dst)) {
            return dst.getAbsolutePath();
        }
        // On failure the File copy has already removed the partial dst.
        if (!copy(src, dst, task)) {
            return null;
        }
        // 原文件删不掉时移动不成立，去掉拷贝以免留下两份
        if (move && !src.delete()) {
            dst.delete();
            return null;
        }
        return dst.getAbsolutePath();
    }

    static boolean copy(InputStream in, OutputStream out, MoveTaskRunner task) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // Cancellation is checked after each read and before its write, so dst can end with a
        // partial buffer; the caller deletes it.
        while ((count = in.read(buffer)) > 0) {
            if (MoveTaskRunner.isCancelled(task)) {
                return false;
            }
            out.write(buffer, 0, count);
        }
        out.flush();
        return true;
    }

    private static boolean copy(File src, File dst, MoveTaskRunner task) {
        boolean done = false;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            done = copy(in, out, task);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!done) {
            dst.delete();
        }
        return done;
    }
}
