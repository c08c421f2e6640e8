/*
 * Holds a bucket's id and name, an item count, a path, dates, a size, ordering values and a hidden
 * flag, and passes them between components as a Parcelable. Identity comes from the bucket id and
 * album path together, and falls back to instance identity when the path is empty. writeToParcel
 * and the Parcel constructor share a fixed field order, and CREATOR lets Android rebuild instances
 * from that stream.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class GroupEntity implements Parcelable {

    private int id;
    private int bucketId;
    private String bucketName;
    private int count;
    private int position;
    private int rank;
    private String path;
    private int orientation;
    private long lastModify;
    private boolean selected;
    private long size;
    private String albumPath;
    /**
     * Starts at 9999 instead of 0, so an entity whose sort is never set still parcels and prints
     * that value.
     */
    private int sort = 9999;
    private long dateTaken;
    private int extra;
    private long timeStamp;
    private long dateAdded;
    private boolean hidden;

    public GroupEntity() {
    }

    public GroupEntity(int id, String bucketName) {
        this.setId(id);
        this.setBucketName(bucketName);
    }

    /**
     * Neither convenience constructor sets bucketId, which stays 0 until setBucketId; equals and
     * hashCode use it once albumPath is non-empty.
     */
    public GroupEntity(int id, String bucketName, String albumPath) {
        this.setId(id);
        this.setBucketName(bucketName);
        this.setAlbumPath(albumPath);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public int getCount() {
        return count;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object == null || GroupEntity.class != object.getClass()) {
            return false;
        } else {
            GroupEntity entity = (GroupEntity) object;
            // When either album path is null or empty, Object.equals is used. The same-instance
            // case already returned above, so this yields false, and two distinct entities without
            // a path are never equal.
            if (TextUtils.isEmpty(albumPath) || TextUtils.isEmpty(entity.albumPath)) {
                return super.equals(object);
            }
            // With paths on both sides, only bucketId and albumPath count; name, count, dates and
            // the rest are ignored.
            return bucketId == entity.bucketId && albumPath.equals(entity.albumPath);
        }
    }

    @Override
    public int hashCode() {
        // Mirrors equals: an empty path falls back to the identity hash, otherwise the hash is 31
        // * bucketId + albumPath.hashCode(), so bucketId 2 contributes 62. Changing bucketId or
        // albumPath on an entity held in a hash-based collection changes its hash.
        if (TextUtils.isEmpty(albumPath)) {
            return super.hashCode();
        }
        return 31 * bucketId + albumPath.hashCode();
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public int getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public long getLastModify() {
        return lastModify;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getPath() {
        return path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public int getRank() {
        return rank;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public String toString() {
        // Lists only some fields: position, rank, dateTaken, dateAdded, timeStamp, extra and
        // hidden are left out.
        return "GroupEntity{" +
                "id=" + id +
                ", bucketId=" + bucketId +
                ", bucketName='" + bucketName + '\'' +
                ", count=" + count +
                ", path='" + path + '\'' +
                ", orientation=" + orientation +
                ", lastModify=" + lastModify +
                ", isSelected=" + selected +
                ", size=" + size +
                ", albumPath='" + albumPath + '\'' +
                ", sort=" + sort +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the parcel format. The Parcel constructor must read the same
        // types in the same sequence, so a field added, removed or moved must change both places
        // together, or every later value is read from the wrong offset.
        dest.writeInt(this.id);
        dest.writeInt(this.bucketId);
        dest.writeString(this.bucketName);
        dest.writeInt(this.count);
        dest.writeInt(this.position);
        dest.writeInt(this.rank);
        dest.writeString(this.path);
        dest.writeInt(this.orientation);
        dest.writeLong(this.lastModify);
        dest.writeLong(this.dateAdded);
        // Booleans travel as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeLong(this.size);
        dest.writeString(this.albumPath);
        dest.writeLong(this.dateTaken);
        dest.writeLong(this.timeStamp);
        dest.writeInt(this.sort);
        dest.writeInt(this.extra);
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads back exactly what writeToParcel wrote, in the same order, including the sort value,
     * which overrides the 9999 field default.
     */
    protected GroupEntity(Parcel in) {
        this.id = in.readInt();
        this.bucketId = in.readInt();
        this.bucketName = in.readString();
        this.count = in.readInt();
        this.position = in.readInt();
        this.rank = in.readInt();
        this.path = in.readString();
        this.orientation = in.readInt();
        this.lastModify = in.readLong();
        this.dateAdded = in.readLong();
        this.selected = in.readByte() != 0;
        this.size = in.readLong();
        this.albumPath = in.readString();
        this.dateTaken = in.readLong();
        this.timeStamp = in.readLong();
        this.sort = in.readInt();
        this.extra = in.readInt();
        this.hidden = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild a GroupEntity, or an array of them,
     * from a parcel.
     */
    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel source) {
            return new GroupEntity(source);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };
}
