/*
 * Identifies a bucket by an int id that is fixed at construction and a name that can be set later.
 * Two keys are equal only when both the id and the name match.
 */
package com.prisario.gallery.entity;

import java.util.Objects;

public class BucketKey {
    private final int bucketId;
    private String name;

    public BucketKey(int bucketId) {
        this.bucketId = bucketId;
    }
    
    public String getName() {
        return name;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object == null || BucketKey.class != object.getClass()) {
            return false;
        } else {
            BucketKey bucketKey = (BucketKey) object;
            // name takes part in both equals and hashCode, so changing it on a key already stored
            // in a hash-based collection leaves that key filed under its old hash.
            return bucketId == bucketKey.bucketId && name.equals(bucketKey.name);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(bucketId, name);
    }
}
