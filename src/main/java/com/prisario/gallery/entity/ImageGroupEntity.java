/*
 * Groups a list of media items under one name and moves them as a Parcelable. It writes the name
 * and then the list, and each item in the list goes through ImageEntity's own parcel format.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ImageGroupEntity implements Parcelable {
    private String name;
    /**
     * Starts as an empty list, and getImages hands out this same list object, so items added
     * through it land in the group.
     */
    private List<ImageEntity> images = new ArrayList<>();

    public ImageGroupEntity() {

    }

    public List<ImageEntity> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public void setImages(List<ImageEntity> images) {
        this.images = images;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedList(this.images);
    }

    protected ImageGroupEntity(Parcel in) {
        this.name = in.readString();
        // Reads the list with ImageEntity.CREATOR, matching the typed list written in
        // writeToParcel.
        this.images = in.createTypedArrayList(ImageEntity.CREATOR);
    }

    public static final Creator<ImageGroupEntity> CREATOR = new Creator<ImageGroupEntity>() {
        @Override
        public ImageGroupEntity createFromParcel(Parcel source) {
            return new ImageGroupEntity(source);
        }

        @Override
        public ImageGroupEntity[] newArray(int size) {
            return new ImageGroupEntity[size];
        }
    };
}
