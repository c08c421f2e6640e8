package com.prisario.photoeditor.entity;

/**
 * A MediaStore image row as the picker lists it: file path, date taken and title.
 */
public class OriginalPhoto {
    public String path;
    public long dateTaken;
    public String title;

    public OriginalPhoto(String path, long dateTaken, String title) {
        this.path = path;
        this.dateTaken = dateTaken;
        this.title = title;
    }
}
