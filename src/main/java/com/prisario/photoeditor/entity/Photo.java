/*
 * Carries a picked photo's path and pixel size through a Parcel so it can travel in an Intent;
 * width and height ride along but take no part in equality or hashing.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked photo with its pixel size, passed between the picker and the collage as PHOTO_DATUM.
 * Two photos are equal when their paths are.
 */
public class Photo implements Parcelable {
    private final String path;
    private final int width;
    private final int height;

    public Photo(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    /**
     * Fields are read in the order writeToParcel writes them (path, width, height); changing one
     * side alone would shift every value read.
     */
    protected Photo(Parcel in) {
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public String getPath() {
        return path;
    }

    /**
     * Photos with the same path but different sizes are equal, so list or set lookups match on
     * path alone; hashCode uses that field too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Photo photo = (Photo) o;
        return path != null ? path.equals(photo.path) : photo.path == null;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
