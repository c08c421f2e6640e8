package com.prisario.photoeditor.entity;

import java.util.List;

/**
 * One entry of the collage background strip: a fixed entry or a background group, with its
 * thumbnail, its image paths (local files, or URLs while not downloaded) and its index in the
 * catalogue's background list.
 */
public class GroupFolder {
    private String folderName;
    private boolean needDownload;
    private String bgPath;
    private List<String> imagePaths;
    private int needDownloadIndex;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public boolean isNeedDownload() {
        return needDownload;
    }

    public void setNeedDownload(boolean needDownload) {
        this.needDownload = needDownload;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public int getNeedDownloadIndex() {
        return needDownloadIndex;
    }

    public void setNeedDownloadIndex(int needDownloadIndex) {
        this.needDownloadIndex = needDownloadIndex;
    }
}
