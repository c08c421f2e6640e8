/*
 * Gives the source path of each item a file job works on.
 */
package com.app.files.model;

/**
 * 文件操作的对象，提供原文件路径
 */
public interface FileTaskResult {

    String getPath();
}
