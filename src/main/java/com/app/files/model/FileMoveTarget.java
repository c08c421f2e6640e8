/*
 * Adds a destination path to the source path of FileTaskResult.
 */
package com.app.files.model;

/**
 * 带目标路径的文件操作对象（移动、拷贝、重命名）
 */
public interface FileMoveTarget extends FileTaskResult {

    String getTargetPath();
}
