/*
 * Glide cache key that identifies an entry only by a long timestamp. Equal timestamps give equal
 * keys, equal hashes and the same disk-cache digest.
 */
package app.editor.cache;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class TimestampKey implements Key {

    private final long timestamp;

    public TimestampKey(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest md) {
        // putLong fills the first 8 of the 12 bytes, and the whole array is digested, so the array
        // size is part of every disk key.
        ByteBuffer buffer = ByteBuffer.allocate(12);
        buffer.putLong(timestamp);

        md.update(buffer.array());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TimestampKey.class != o.getClass()) return false;

        TimestampKey that = (TimestampKey) o;

        return timestamp == that.timestamp;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32, the same way Long.hashCode does, so equal
        // timestamps give equal hashes as equals requires.
        return (int) (timestamp ^ (timestamp >>> 32));
    }
}
