/*
 * Singleton that keeps the local image table in step with the device media store. The content and
 * storage observers call scheduleScan, which runs ScanTask on the background executor and then
 * syncMedia. syncMedia sorts stored rows by file existence and reads the media store through
 * queryImages and readEntity. It compares the two by path, writes inserts, updates and missing
 * entries through ImageDbManager, and posts change events on MainThreadBus. It also fills in
 * coordinates from EXIF on API 29 and later, then starts the address resolver, whose results come
 * back through onResults. Automatic rescans happen only between registerObservers and
 * unregisterObservers.
 */
package app.gallery.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.ads.AddressResolver;
import app.core.DefaultValues;
import app.photo.gallery.core.executor.BackgroundExecutor;
import app.gallery.event.AlbumImageList;
import app.gallery.event.Flags;
import app.gallery.event.ImageList;
import app.gallery.event.MainThreadBus;
import app.gallery.event.PositionedImage;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AppHolder;
import com.lb.library.FileUtil;
import com.lb.library.IoUtil;
import com.lb.library.SdkVersion;
import com.lb.library.permission.PermissionManager;
import com.lb.library.storage.StorageHelper;
import com.lb.library.storage.StorageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaScanner implements AddressResolver.ResultListener, StorageListener {
    /**
     * Holds the context taken from AppHolder rather than an activity's; the lint suppression
     * covers that static Context reference.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static MediaScanner instance;
    /**
     * Static state shared by every readEntity call; queryImages resets it at the start of each scan. The timestamp
     * shift depends on whichever row was read last.
     */
    private static long lastDateTaken;
    /**
     * Counts how many rows in a row have shared lastDateTaken; readEntity uses it to shift their
     * timestamps apart.
     */
    private static long sameDateCounter;
    /**
     * The AddressResolver created in the constructor; it reports back to this scanner through
     * onResults.
     */
    private final AddressResolver adManager;
    private final Context context;
    private final MediaObserver observer;

    /**
     * Carries the context given to scheduleScan into syncMedia on the executor thread.
     */
    private class ScanTask implements Runnable {
        private final Context context;

        ScanTask(Context context) {
            this.context = context;
        }

        public void run() {
            MediaScanner.this.syncMedia(this.context);
        }
    }

    // Moves stored entries out of images: missing files without a missing time go to deleteList, existing ones with a missing time to updateList
    private void partitionEntities(List<ImageEntity> images, List<ImageEntity> updateList, List<ImageEntity> deleteList) {
        // Entries that match neither case stay in images, to be paired with media store rows by
        // path in syncMedia.
        Iterator<ImageEntity> iterator = images.iterator();
        while (iterator.hasNext()) {
            ImageEntity image = iterator.next();
            // A missing time of 0 marks an entry that was last seen present. If its file is now
            // gone, it goes to deleteList.
            if (image.getMissingTime() == 0 && !FileUtil.exists(image.getFilePath())) {
                deleteList.add(image);
            } else if (image.getMissingTime() != 0 && FileUtil.exists(image.getFilePath())) {
                updateList.add(image);
            } else {
                // Skips the remove below, so the entry stays in images.
                continue;
            }
            iterator.remove();
        }
    }

    private MediaScanner() {
        this.context = AppHolder.getInstance().getContext();
        this.observer = new MediaObserver();
        this.adManager = new AddressResolver(this.context);
        this.adManager.setListener(this);
    }

    /**
     * Uses media store column names (datetaken, date_added, bucket_display_name, duration), which
     * are the names readEntity reads, not the local table's names. Longitude and latitude are left
     * out on API 29 and above.
     */
    public static ContentValues toContentValues(ImageEntity imageEntity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", Long.valueOf(imageEntity.getId()));
        contentValues.put("_data", imageEntity.getFilePath());
        contentValues.put("_size", Long.valueOf(imageEntity.getSize()));
        contentValues.put("datetaken", Long.valueOf(imageEntity.getDateTaken()));
        contentValues.put("date_added", Long.valueOf(imageEntity.getLastModified()));
        if (!SdkVersion.isAtLeast(29)) {
            contentValues.put("longitude", Double.valueOf(imageEntity.getLongitude()));
            contentValues.put("latitude", Double.valueOf(imageEntity.getLatitude()));
        }
        contentValues.put("media_type", Integer.valueOf(imageEntity.getType()));
        contentValues.put("bucket_id", Integer.valueOf(imageEntity.getBucketId()));
        contentValues.put("bucket_display_name", imageEntity.getBucketName());
        contentValues.put("width", Integer.valueOf(imageEntity.getWidth()));
        contentValues.put("height", Integer.valueOf(imageEntity.getHeight()));
        contentValues.put("duration", Long.valueOf(imageEntity.getTimestamp()));
        return contentValues;
    }

    /**
     * Removes only the first entry with a matching path, so each stored row is paired at most
     * once. Whatever is still in the list after the syncMedia loop is not written.
     */
    private ImageEntity removeByPath(List<ImageEntity> images, String path) {
        Iterator<ImageEntity> it = images.iterator();
        while (it.hasNext()) {
            ImageEntity image = it.next();
            if (path.equals(image.getFilePath())) {
                ImageEntity imageEntity = image;
                it.remove();
                return imageEntity;
            }
        }
        return null;
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build one scanner.
     */
    public static MediaScanner getInstance() {
        if (instance == null) {
            synchronized (MediaScanner.class) {
                if (instance == null) {
                    instance = new MediaScanner();
                }
            }
        }
        return instance;
    }

    public static void readEntity(Cursor cursor, ImageEntity entity) {
        entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        entity.setFilePath(cursor.getString(cursor.getColumnIndex("_data")));
        entity.setSize(cursor.getLong(cursor.getColumnIndex("_size")));
        // A stored size of 0 falls back to the file's length on disk. Dates of 0 likewise fall
        // back to the file's lastModified.
        if (entity.getSize() == 0) {
            entity.setSize(new File(entity.getFilePath()).length());
        }
        long dateTaken = cursor.getLong(cursor.getColumnIndex("datetaken"));
        if (dateTaken == 0) {
            dateTaken = new File(entity.getFilePath()).lastModified();
        }
        // Shift repeated timestamps apart so items taken at the same moment stay distinct
        if (dateTaken == lastDateTaken) {
            // Trace: three rows with datetaken 1000 become 1000, 1001 and 1002. lastDateTaken
            // stays at the unshifted 1000, so each later duplicate is compared against it and
            // shifted by counter + 1.
            dateTaken += sameDateCounter + 1;
            sameDateCounter++;
        } else {
            sameDateCounter = 0;
            lastDateTaken = dateTaken;
        }
        entity.setDateTaken(dateTaken);
        long time = cursor.getLong(cursor.getColumnIndex("date_added"));
        if (0 == time) {
            time = new File(entity.getFilePath()).lastModified();
        }
        entity.setLastModified(time);
        try {
            // These columns may not exist, for example on newer API levels. The exception is
            // swallowed and the entity's coordinates are left as they were.
            entity.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            entity.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        } catch (Exception e) {
        }
        // Every entity read here gets the fixed placeholder town; the address resolver handles
        // real addresses later.
        entity.setTown("unknow_address");
        entity.setType(cursor.getInt(cursor.getColumnIndex("media_type")));
        entity.setBucketId(cursor.getInt(cursor.getColumnIndex("bucket_id")));
        String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
        // A null folder name becomes "unknow_album".
        if (bucketName == null) {
            bucketName = "unknow_album";
        }
        entity.setBucketName(bucketName);
        // The bookmark column may be missing; getColumnIndex then returns -1 and the read throws.
        // The favourite time then defaults to 0.
        try {
            time = cursor.getLong(cursor.getColumnIndex("bookmark"));
        } catch (Exception e2) {
            time = 0;
        }
        entity.setFavoriteTime(time);
        entity.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        entity.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        // The media store's duration column is kept in the entity's timestamp field, and
        // toContentValues writes it back under duration.
        entity.setTimestamp(cursor.getLong(cursor.getColumnIndex("duration")));
    }

    private List<ImageEntity> queryImages(Context context) {
        Cursor query = null;
        try {
            // media_type 1 and 3 are the media store's image and video types. Sorting by datetaken
            // descending puts equal timestamps next to each other, which the duplicate shifting in
            // readEntity depends on.
            query = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, "media_type in (1, 3) ", null, "datetaken desc");
            if (query == null) {
                return new ArrayList<>(1);
            }
            List<ImageEntity> list = new ArrayList<>(query.getCount());
            // The shared timestamp counters are reset so that shifting starts fresh for each scan.
            lastDateTaken = 0;
            sameDateCounter = 0;
            while (query.moveToNext()) {
                // Rows whose file no longer exists are skipped before readEntity runs, so they
                // never touch the counters.
                if (FileUtil.exists(query.getString(query.getColumnIndex("_data")))) {
                    ImageEntity entity = new ImageEntity();
                    readEntity(query, entity);
                    list.add(entity);
                }
            }
            return list;
        } catch (Exception e) {
            // Any failure during the query gives an empty list, which makes the scan insert and
            // update nothing from the media store.
            return new ArrayList<>(1);
        } finally {
            IoUtil.closeQuietly(query);
        }
    }

    private void syncMedia(Context context) {
        // Stored rows are sorted out first, so vanished and reappeared files are handled apart
        // from the path comparison.
        List<ImageEntity> imagesDb = ImageDbManager.getInstance().getAllImages();
        List<ImageEntity> insertList = new ArrayList<>();
        List<ImageEntity> updateList = new ArrayList<>();
        List<ImageEntity> deleteList = new ArrayList<>();
        partitionEntities(imagesDb, updateList, deleteList);
        List<ImageEntity> mediaStoreImages = queryImages(context);
        for (ImageEntity image : mediaStoreImages) {
            // Media store rows with no stored match become inserts. Matches that are unchanged are
            // dropped.
            ImageEntity existing = removeByPath(imagesDb, image.getFilePath());
            if (existing == null) {
                insertList.add(image);
            } else if (existing.isChangedFrom(image)) {
                // Favourite and exclude times exist only locally, so they are carried over before
                // the fresher MediaStore values overwrite the row.
                image.setFavoriteTime(existing.getFavoriteTime());
                image.setExcludeTime(existing.getExcludeTime());
                updateList.add(image);
            }
        }
        if (!insertList.isEmpty()) {
            ImageDbManager.getInstance().insertImages(insertList);
        }
        if (!updateList.isEmpty()) {
            // updateList holds both the reappeared stored entries and the changed media store
            // entries; all of them go through updateImagesAlbum.
            ImageDbManager.getInstance().updateImagesAlbum(updateList);
        }
        if (!deleteList.isEmpty()) {
            // Entries whose files vanished are passed to updateImages, not deleted here.
            ImageDbManager.getInstance().updateImages(deleteList);
        }
        if (PermissionManager.hasPermissions(context, BaseActivity.storagePermissions)) {
            // Set to true only when the storage permissions are granted; it is never reset here.
            DefaultValues.FLAG_FIVE = true;
        }
        if (!deleteList.isEmpty() || !insertList.isEmpty() || !updateList.isEmpty()) {
            // The Flags event carries insert, update and delete booleans. It is posted only when
            // at least one list is non-empty, before the detail events for deletions and
            // insertions.
            MainThreadBus.getInstance().post(new Flags(!insertList.isEmpty(), !updateList.isEmpty(), !deleteList.isEmpty()));
            if (!deleteList.isEmpty()) {
                MainThreadBus.getInstance().post(ImageList.of(deleteList));
            }
            if (!insertList.isEmpty()) {
                MainThreadBus.getInstance().post(AlbumImageList.of(insertList));
            }
        }
        // Runs after every scan, even when nothing changed.
        ImageDbManager.getInstance().deleteExpiredTrash();
        if (Build.VERSION.SDK_INT >= 29) {
            // The media store no longer provides coordinates here, so read them from the EXIF data
            List<ImageEntity> listWrapper = null;
            for (ImageEntity image : insertList) {
                // Only newly inserted items whose latitude and longitude are both 0 are looked up.
                if (image.getLatitude() == 0 && image.getLongitude() == 0) {
                    try {
                        ExifInterface exifInterface = new ExifInterface(image.getFilePath());
                        String latitude = exifInterface.getAttribute("GPSLatitude");
                        String longitude = exifInterface.getAttribute("GPSLongitude");
                        String latitudeRef = exifInterface.getAttribute("GPSLatitudeRef");
                        String longitudeRef = exifInterface.getAttribute("GPSLongitudeRef");
                        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                            // EXIF stores each coordinate as three "num/den" rationals. Turning
                            // "/" into "," gives six numbers; for example "40/1,26/1,4650/100"
                            // becomes 40 + 26/60 + 46.5/3600 ≈ 40.446.
                            latitude = latitude.replace("/", ",");
                            longitude = longitude.replace("/", ",");
                            String[] params = latitude.split(",");
                            String[] positionArr = longitude.split(",");
                            // Each component falls back to 0 when too few parts are present. Two
                            // parts give degrees only; four add minutes.
                            float latDegree = params.length >= 2 ? Float.parseFloat(params[0]) / Float.parseFloat(params[1]) : 0.0f;
                            float latMinute = params.length >= 4 ? Float.parseFloat(params[2]) / Float.parseFloat(params[3]) : 0.0f;
                            float latMillisecond = params.length >= 6 ? Float.parseFloat(params[4]) / Float.parseFloat(params[5]) : 0.0f;
                            float lngDegree = positionArr.length >= 2 ? Float.parseFloat(positionArr[0]) / Float.parseFloat(positionArr[1]) : 0.0f;
                            float lngMinute = positionArr.length >= 4 ? Float.parseFloat(positionArr[2]) / Float.parseFloat(positionArr[3]) : 0.0f;
                            float lngMillisecond = positionArr.length >= 6 ? Float.parseFloat(positionArr[4]) / Float.parseFloat(positionArr[5]) : 0.0f;
                            // A reference of "S" or "W" negates the value. Any other reference,
                            // including null, keeps it positive.
                            image.setLatitude(("S".equalsIgnoreCase(latitudeRef) ? -1.0f : 1.0f) * (latDegree + (latMinute / 60.0f) + (latMillisecond / 3600.0f)));
                            image.setLongitude(("W".equalsIgnoreCase(longitudeRef) ? -1.0f : 1.0f) * ((lngDegree + (lngMinute / 60.0f)) + (lngMillisecond / 3600.0f)));
                            if (listWrapper == null) {
                                listWrapper = new ArrayList<>();
                            }
                            listWrapper.add(image);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            if (listWrapper != null && !listWrapper.isEmpty()) {
                // Only images whose coordinates were parsed are written back.
                ImageDbManager.getInstance().updateLocations(listWrapper);
            }
        }
        if (this.adManager != null) {
            // Address resolution starts at the end of every scan; it finishes through onResults.
            this.adManager.startResolving();
        }
    }

    @Override
    public void onStorageChanged() {
        scheduleScan();
    }

    @Override
    public void onResults(List<Object> locationInfo) {
        // The result list is not used. Each call posts the same PositionedImage.of(0) event.
        MainThreadBus.getInstance().post(PositionedImage.of(0));
    }

    public void registerObservers(Context context) {
        // Images and videos share one observer, including changes to descendant URIs, so its
        // debounce merges bursts from both into one scan.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this.observer);
        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, this.observer);
        // Must be paired with unregisterObservers, which removes this observer from both URIs and
        // from StorageHelper.
        StorageHelper.register(this);
    }

    public void scheduleScan() {
        // Each call queues a new ScanTask without checking for one already queued; the observer's
        // delay is what limits how often scans run.
        BackgroundExecutor.getExecutor().execute(new ScanTask(this.context));
    }

    public void unregisterObservers(Context context) {
        context.getContentResolver().unregisterContentObserver(this.observer);
        StorageHelper.unregister(this);
    }
}
