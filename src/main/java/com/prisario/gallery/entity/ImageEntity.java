/*
 * Holds one media item: its file path and size, dates, GPS coordinates and address parts, bucket,
 * dimensions, and a set of state times (favorite, hide, delete, exclude, missing) where zero means
 * the state is off. Two entities are the same item when their file paths match, and the path also
 * drives hashCode. The object travels as a Parcelable in a fixed field order, and copy builds a
 * new instance through the getters; a few fields take part in neither. As a FileMoveTarget it
 * exposes getPath and getTargetPath.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.app.files.model.FileMoveTarget;

public class ImageEntity implements Parcelable, FileMoveTarget {
    private long id;
    private String filePath;
    private long size;
    private long dateTaken;
    private long lastModified;
    private double latitude;
    private double longitude;
    private String street;
    private String place;
    private String district;
    private String city;
    private String province;
    private String country;
    /**
     * town is parceled and copied but used by neither getLocationText nor getAddress.
     */
    private String town;
    private int type;
    /**
     * rotation, like extraTime, mediaType, slot and flag, is neither written by writeToParcel nor
     * set by copy, so it is 0 on a parceled or copied entity.
     */
    private int rotation;
    private int bucketId;
    private String bucketName;
    private long extraTime;
    private int duration;
    private long favoriteTime;
    private long hideTime;
    private long deleteTime;
    private long excludeTime;
    private long missingTime;
    private int width;
    private int height;
    private long timestamp;
    private String displayName;
    private String title;
    private String albumName;
    private int mediaType;
    private int slot;
    /**
     * Set through setFullAddress and, in copy, with the result of getAddress rather than the raw
     * value.
     */
    private String fullAddress;
    private int flag;

    /**
     * Every numeric field starts at 0 and every reference at null. A new entity therefore has no
     * favorite, hidden, deleted or other state set, and getLocationText returns an empty string.
     */
    public ImageEntity() {
    }

    public double getLatitude() {
        return latitude;
    }

    public int getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getDuration() {
        return duration;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Joins the non-empty parts street, place, city and district with commas. For example, street
     * "A" and city "C" give "A,C". Province and country are used only when all four are empty.
     * Returns an empty string, never null, when nothing is set.
     */
    public String getLocationText() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(street)) {
            builder.append(street);
        }
        // Each part gets a leading comma only when something precedes it: street empty, place "P"
        // and district "D" give "P,D".
        if (!TextUtils.isEmpty(place)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(",");
            }
            builder.append(place);
        }
        if (!TextUtils.isEmpty(city)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(",");
            }
            builder.append(city);
        }
        if (!TextUtils.isEmpty(district)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(",");
            }
            builder.append(district);
        }
        // Province and country are checked only when the four parts above produced nothing.
        // Province "P" and country "C" alone give "P,C", while street "S" plus province "P" gives
        // just "S".
        if (TextUtils.isEmpty(builder)) {
            if (!TextUtils.isEmpty(province)) {
                builder.append(province);
            }
            if (!TextUtils.isEmpty(country)) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append(",");
                }
                builder.append(country);
            }
        }
        return builder.toString();
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    /**
     * Reports whether this entry differs from an older snapshot of the same file. That means a
     * different missingTime or timestamp, or an earlier last-modified time here than in entity. A
     * later one alone does not count. entity must not be null.
     */
    public boolean isChangedFrom(ImageEntity entity) {

        // Worked case: with missingTime and timestamp equal, lastModified 100 here against 200 in
        // entity gives true, and 300 against 200 gives false.
        if (getMissingTime() != entity.getMissingTime())
            return true;

        if (getLastModified() < entity.getLastModified())
            return true;

        if (getTimestamp() != entity.getTimestamp())
            return true;
        return false;
    }

    /**
     * A time field of 0 means the flag is unset, and any nonzero time sets it. isDeleted and
     * isHidden follow the same rule.
     */
    public boolean isFavorite() {
        return this.favoriteTime != 0;
    }

    // type 1 marks an image
    public boolean isImageType() {
        return type == 1;
    }

    public boolean isDeleted() {
        return deleteTime != 0;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setFavoriteTime(long favoriteTime) {
        this.favoriteTime = favoriteTime;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The FileMoveTarget target is the title field, not something derived from filePath; getPath
     * below returns filePath.
     */
    @Override
    public String getTargetPath() {
        return title;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    /**
     * Returns a new instance that is equal to this one, since equality rests on filePath alone,
     * with each copied field set through its public getter.
     */
    public ImageEntity copy() {
        ImageEntity entity = new ImageEntity();
        entity.setId(getId());
        entity.setFilePath(getFilePath());
        entity.setSize(getSize());
        entity.setDateTaken(getDateTaken());
        entity.setLastModified(getLastModified());
        entity.setLatitude(getLatitude());
        entity.setLongitude(getLongitude());
        entity.setTown(getTown());
        // Copies getAddress rather than the raw field. A null or "unknow_address" fullAddress
        // becomes the composed string in the copy, so street "A" with country "C" stores "A,C".
        entity.setFullAddress(getAddress());
        entity.setPlace(getPlace());
        entity.setStreet(getStreet());
        entity.setDistrict(getDistrict());
        entity.setCity(getCity());
        entity.setProvince(getProvince());
        entity.setCountry(getCountry());
        entity.setType(getType());
        entity.setBucketId(getBucketId());
        entity.setBucketName(getBucketName());
        entity.setDuration(getDuration());
        entity.setFavoriteTime(getFavoriteTime());
        // getTime returns hideTime, so the hide state carries over.
        entity.setHideTime(getTime());
        entity.setDeleteTime(getDeleteTime());
        entity.setExcludeTime(getExcludeTime());
        entity.setMissingTime(getMissingTime());
        entity.setWidth(getWidth());
        entity.setHeight(getHeight());
        entity.setTimestamp(getTimestamp());
        entity.setDisplayName(getDisplayName());
        // getTargetPath returns title, so this copies title.
        entity.setTitle(getTargetPath());
        entity.setAlbumName(getAlbumName());
        return entity;
    }

    /**
     * missingTime and timestamp both feed isChangedFrom, where any difference at all between two
     * snapshots counts as a change.
     */
    public void setMissingTime(long missingTime) {
        this.missingTime = missingTime;
    }

    public String getCity() {
        return city;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPlace() {
        return place;
    }

    public void setExcludeTime(long excludeTime) {
        this.excludeTime = excludeTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getStreet() {
        return street;
    }

    public void setExtraTime(long extraTime) {
        this.extraTime = extraTime;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object == null || ImageEntity.class != object.getClass()) {
            return false;
        } else {
            ImageEntity entity = (ImageEntity) object;
            // Only filePath decides equality, so two entries with the same path but different ids,
            // times or locations are equal. Paths compare case-sensitively here while hashCode
            // lowercases: equal paths still hash alike, and "/a.jpg" and "/A.JPG" share a hash yet
            // stay unequal.
            return filePath != null ? filePath.equals(entity.filePath) : entity.filePath == null;
        }
    }

    @Override
    public int hashCode() {
        // A null path hashes to 0, matching equals, where two null paths are equal.
        return filePath != null ? filePath.toLowerCase().hashCode() : 0;
    }

    public String getDistrict() {
        return district;
    }

    public String getProvince() {
        return province;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getCountry() {
        return country;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getTown() {
        return town;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public int getRotation() {
        return rotation;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getFavoriteTime() {
        return favoriteTime;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getMissingTime() {
        return missingTime;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getExcludeTime() {
        return excludeTime;
    }

    public long getExtraTime() {
        return extraTime;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    /**
     * A stored fullAddress is returned unless it is null or the literal "unknow_address".
     * Otherwise street, place, city, district and province are joined with commas, skipping
     * empty parts. country is appended whenever it is non-null, always with a leading comma, so
     * province "P" and country "C" give "P,C".
     */
    public String getAddress() {
        // Any non-null fullAddress other than that literal is returned as is, an empty string
        // included.
        if (fullAddress != null && !"unknow_address".equals(fullAddress)) {
            return fullAddress;
        }
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(street)) {
            builder.append(street);
        }
        if (!TextUtils.isEmpty(place)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(",");
            }
            builder.append(place);
        }
        if (!TextUtils.isEmpty(city)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(",");
            }
            builder.append(city);
        }
        if (!TextUtils.isEmpty(district)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(",");
            }
            builder.append(district);
        }
        // Unlike getLocationText, province is always joined here rather than only as a fallback.
        if (!TextUtils.isEmpty(province)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(",");
            }
            builder.append(province);
        }
        // The check is for null, not empty: with every other part empty and country "C" the result
        // is ",C", and street "A" with country "" gives "A,".
        if (country != null) {
            builder.append(",");
            builder.append(country);
        }
        return builder.toString();
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getSlot() {
        return slot;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the parcel format shared with the Parcel constructor; changing one
        // without the other shifts every later read.
        dest.writeLong(this.id);
        dest.writeString(this.filePath);
        dest.writeLong(this.size);
        dest.writeLong(this.dateTaken);
        dest.writeLong(this.lastModified);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.town);
        // fullAddress is parceled as stored, so the receiving side sees the same null or literal
        // and composes the address itself in getAddress.
        dest.writeString(this.fullAddress);
        dest.writeString(this.place);
        dest.writeString(this.street);
        dest.writeString(this.district);
        dest.writeString(this.city);
        dest.writeString(this.province);
        dest.writeString(this.country);
        dest.writeInt(this.type);
        dest.writeInt(this.bucketId);
        dest.writeString(this.bucketName);
        dest.writeInt(this.duration);
        dest.writeLong(this.favoriteTime);
        dest.writeLong(this.hideTime);
        dest.writeLong(this.deleteTime);
        dest.writeLong(this.excludeTime);
        dest.writeLong(this.missingTime);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.timestamp);
        dest.writeString(this.displayName);
        dest.writeString(this.title);
        dest.writeString(this.albumName);
    }

    protected ImageEntity(Parcel in) {
        // Reads in the same order writeToParcel wrote; fields the writer skips keep their
        // defaults.
        this.id = in.readLong();
        this.filePath = in.readString();
        this.size = in.readLong();
        this.dateTaken = in.readLong();
        this.lastModified = in.readLong();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.town = in.readString();
        this.fullAddress = in.readString();
        this.place = in.readString();
        this.street = in.readString();
        this.district = in.readString();
        this.city = in.readString();
        this.province = in.readString();
        this.country = in.readString();
        this.type = in.readInt();
        this.bucketId = in.readInt();
        this.bucketName = in.readString();
        this.duration = in.readInt();
        this.favoriteTime = in.readLong();
        this.hideTime = in.readLong();
        this.deleteTime = in.readLong();
        this.excludeTime = in.readLong();
        this.missingTime = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.timestamp = in.readLong();
        this.displayName = in.readString();
        this.title = in.readString();
        this.albumName = in.readString();
    }

    /**
     * ImageGroupEntity also uses this CREATOR to read its typed list of images back from a parcel.
     */
    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel source) {
            return new ImageEntity(source);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };

    public long getId() {
        return id;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getHeight() {
        return height;
    }

    /**
     * getPath returns filePath, the same value that equals and hashCode use.
     */
    @Override
    public String getPath() {
        return filePath;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    // Accessors for values the database classes fill (see ImageDbManager.fillImageFromCursor and
    // HiddenImageDao.readEntity).

    /**
     * An entry of the private vault: its hide time (the hidden table's encryptTime) is set.
     */
    public boolean isHidden() {
        return hideTime != 0;
    }

    public void setHideTime(long hideTime) {
        this.hideTime = hideTime;
    }

    // The hide time, by which the private vault sorts and groups.
    public long getTime() {
        return hideTime;
    }

    // The hidden table's trashTime column.
    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    // The date taken (image._time, hide.dateTaken).
    public long getDate() {
        return dateTaken;
    }

    // image.last_modify, moved to the current time whenever the row is rewritten.
    public long getLastModified() {
        return lastModified;
    }

    // The private folder of a hidden entry (hide.tempEncryptAlbum).
    public String getAlbumName() {
        return albumName;
    }
}
