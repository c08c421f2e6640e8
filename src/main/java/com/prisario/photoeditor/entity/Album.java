package com.prisario.photoeditor.entity;

/**
 * One MediaStore bucket for the picker: its name, the path of a cover photo and the photo count.
 * Stored as JSON in AppSettings (last open album).
 */
public class Album {
    private int bucketId;
    private String name;
    private String image;
    private int count;

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
