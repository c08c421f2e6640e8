package com.prisario.photoeditor.entity;

/**
 * An entry of the bundled sticker list (asset sticker/default_sticker.json) or of the recent
 * stickers, read and written with Gson. Type 0 is a section title, type 1 an image at path.
 */
public class DefaultSticker {
    private int type;
    private String title;
    private String path;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DefaultSticker)) {
            return false;
        }
        DefaultSticker other = (DefaultSticker) o;
        return type == other.type && (title == null ? other.title == null : title.equals(other.title))
                && (path == null ? other.path == null : path.equals(other.path));
    }

    @Override
    public int hashCode() {
        return 31 * type + (path == null ? 0 : path.hashCode());
    }
}
