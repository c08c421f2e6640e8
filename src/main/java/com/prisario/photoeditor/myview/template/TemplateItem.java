/*
 * A holder for one collage template's photo count, title and the paths of its icon, layout and
 * preview, filled through setters.
 */
package com.prisario.photoeditor.myview.template;

/**
 * 拼图布局的配置文件
 */
public class TemplateItem {
    private int photoCount;
    private String title;
    /**
     * The three paths are stored as given with no checks, and each stays null until its setter is
     * called.
     */
    private String iconPath;
    private String layoutPath;
    private String previewPath;

    public int getPhotoCount() {
        return photoCount;
    }

    public String getTitle() {
        return title;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getLayoutPath() {
        return layoutPath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setLayoutPath(String layoutPath) {
        this.layoutPath = layoutPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }
}
