/*
 * Builds and orders the gallery's album lists, groups media entries for display and search, and
 * maps between media files, paths and URIs. Album lists come from ImageDbManager bucket queries.
 * Fixed special groups (camera, videos, favorites, screenshots, collages, download and others) get
 * their cover and count from fillGroupCover and are kept only when that count is above zero. Sort
 * order is read from AppPreferences on every call, so sortGroups, groupImages and sortImages
 * follow the stored settings. buildSearchTags chains three private helpers that append into one
 * shared tag list, and their call order matters. The remaining methods query MediaStore through a
 * ContentResolver.
 */
package app.ads;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import app.core.AppPreferences;
import app.core.DateFormatter;
import app.core.DefaultValues;
import app.core.StorageUtils;
import app.core.TimeGroupHelper;

import app.gallery.data.ImageDbManager;
import app.gallery.data.MediaScanner;
import app.hide.db.HiddenImageDao;

import com.prisario.gallery.entity.BucketKey;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.lb.library.AppHolder;
import com.lb.library.IoUtil;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import photo.view.hd.gallery.R;

public class GalleryGroupUtils {

    /**
     * Used as the type argument when loadDefaultGroups fills the cover of each special group; it
     * is public and not final, so assigning it elsewhere changes those calls.
     */
    public static int defaultMode = 0x00;

    public static int MODE_NAME = 0x01;
    public static int MODE_DATE = 0x02;

    /**
     * Appends a comma after every entry, so [a, b] is stored as "a,b," and an empty list stores an
     * empty string; loadSavedFolders drops the empty piece the trailing comma leaves, and an entry
     * that itself contains a comma comes back as several entries.
     */
    public static void saveCommaSeparated(List<String> folders) {
        StringBuilder commaSeparated = new StringBuilder();
        for (String value : folders) {
            commaSeparated.append(value).append(",");
        }
        AppPreferences.getInstance().setSearchHistory(commaSeparated.toString());
    }

    /**
     * Sorts in place by the stored album sort type and direction: 5 shuffles and ignores
     * direction, 1 compares paths, 3 last-modified times, 4 date-added times, 2 item counts, and
     * any other value compares bucket names, with text compared ignoring case. desc only swaps the
     * operands, so for counts 3 and 7 ascending puts 3 first and descending puts 7 first.
     */
    public static void sortGroups(List<GroupEntity> groupEntities) {
        int mode = AppPreferences.getInstance().getAlbumSortType();
        boolean desc = AppPreferences.getInstance().isAlbumSortDesc();
        if (mode == 5) {
            Collections.shuffle(groupEntities);
        } else {
            Collections.sort(groupEntities, new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity o1, GroupEntity o2) {
                    switch (mode) {
                        case 1:
                            return desc ? o2.getPath().compareToIgnoreCase(o1.getPath()) : o1.getPath().compareToIgnoreCase(o2.getPath());
                        case 3:
                            return desc ? Long.compare(o2.getLastModify(), o1.getLastModify()) : Long.compare(o1.getLastModify(), o2.getLastModify());
                        case 4:
                            return desc ? Long.compare(o2.getDateAdded(), o1.getDateAdded()) : Long.compare(o1.getDateAdded(), o2.getDateAdded());
                        case 2:
                            return desc ? o2.getCount() - o1.getCount() : o1.getCount() - o2.getCount();
                    }
                    return desc ? o2.getBucketName().compareToIgnoreCase(o1.getBucketName()) : o1.getBucketName().compareToIgnoreCase(o2.getBucketName());
                }
            });
        }
    }

    /**
     * Returns the stored album groups sorted by sortGroups, followed by the camera, videos,
     * favorites, screenshots and collages groups in that fixed order. Because they are appended
     * after the sort, the special groups stay at the end whatever the sort settings are.
     */
    public static List<GroupEntity> loadDefaultGroups(Context context) {
        List<GroupEntity> groupEntities = ImageDbManager.getInstance().getAlbumGroups();
        sortGroups(groupEntities);
        GroupEntity camera = new GroupEntity(3, context.getString(R.string.camera), "Camera");
        GroupEntity videos = new GroupEntity(2, context.getString(R.string.video), "Videos");
        GroupEntity myFavorite = new GroupEntity(5, context.getString(R.string.my_favorite), "Favorites");
        GroupEntity screenshots = new GroupEntity(4, context.getString(R.string.screenshot), "Screenshots");
        GroupEntity collages = new GroupEntity(7, context.getString(R.string.collages), "Collages");

        // The count checks below read what fillGroupCover leaves on each group, so these calls
        // must run before them.
        ImageDbManager.getInstance().fillGroupCover(camera, defaultMode);
        ImageDbManager.getInstance().fillGroupCover(videos, defaultMode);
        ImageDbManager.getInstance().fillGroupCover(myFavorite, defaultMode);
        ImageDbManager.getInstance().fillGroupCover(screenshots, defaultMode);
        ImageDbManager.getInstance().fillGroupCover(collages, defaultMode);

        if (camera.getCount() > 0) groupEntities.add(camera);
        if (videos.getCount() > 0) groupEntities.add(videos);
        if (myFavorite.getCount() > 0) groupEntities.add(myFavorite);
        if (screenshots.getCount() > 0) groupEntities.add(screenshots);
        if (collages.getCount() > 0) groupEntities.add(collages);
        return groupEntities;
    }

    /**
     * Adds one tag per media kind found (4 photo, 3 video, 5 gif), but only when at least two
     * kinds are present. A list of only photos adds nothing, while photos plus gifs adds a photo
     * tag and a gif tag. Tag names come from the application's string resources.
     */
    private static void addSearchTypeTags(List<ImageEntity> groupImages, List<BucketKey> tags) {
        boolean hasPhoto = false;
        boolean hasVideo = false;
        boolean hasGif = false;
        int searchTypeCount = 0;
        // The checks run in photo, video, gif order and each item sets at most one flag, so a
        // non-image item with a gif path counts as video until a video has been seen. The loop
        // stops once all three flags are set.
        for (ImageEntity ie : groupImages) {
            if (!hasPhoto && ie.isImageType() && !StorageUtils.isGif(ie.getPath())) {
                hasPhoto = true;
                searchTypeCount++;
            } else if (!hasVideo && !ie.isImageType()) {
                hasVideo = true;
                searchTypeCount++;
            } else if (!hasGif && StorageUtils.isGif(ie.getPath())) {
                hasGif = true;
                searchTypeCount++;
            }

            if (searchTypeCount >= 3) {
                break;
            }
        }

        if (searchTypeCount > 1 && hasPhoto) {
            BucketKey bucketKey = new BucketKey(4);
            bucketKey.setName(AppHolder.getInstance().getApplication().getResources().getString(R.string.search_photo));
            tags.add(bucketKey);
        }
        if (searchTypeCount > 1 && hasVideo) {
            BucketKey bucketKey = new BucketKey(3);
            bucketKey.setName(AppHolder.getInstance().getApplication().getResources().getString(R.string.search_video));
            tags.add(bucketKey);
        }
        if (searchTypeCount > 1 && hasGif) {
            BucketKey bucketKey = new BucketKey(5);
            bucketKey.setName(AppHolder.getInstance().getApplication().getResources().getString(R.string.search_gif));
            tags.add(bucketKey);
        }
    }


    /**
     * Groups the entries by time or by bucket, depending on the private sort type in preferences,
     * and returns one ImageGroupEntity per run of matching entries. The caller's list is sorted in
     * place, so its order changes. Null or empty input returns an empty list.
     */
    public static ArrayList<ImageGroupEntity> groupImages(List<ImageEntity> imageData) {
        int sortType = AppPreferences.getInstance().getPrivateSortType();
        ArrayList<ImageGroupEntity> dataGroups = new ArrayList<>();
        if (imageData == null || imageData.isEmpty()) return dataGroups;

        ImageGroupEntity groupEntity = null;
        // Time mode sorts newest first, then puts consecutive entries with the same
        // TimeGroupHelper name into one group. A name repeats as a separate group only if the
        // helper gives it to times that are not adjacent after the sort.
        if (sortType == DefaultValues.TYPE_SECOND) {
            //按时间排序
            Collections.sort(imageData, new Comparator<ImageEntity>() {

                @Override
                public int compare(ImageEntity o1, ImageEntity o2) {
                    if (o2.getTime() > o1.getTime())
                        return 1;
                    else if (o2.getTime() == o1.getTime())
                        return 0;
                    else
                        return -1;
                }
            });
            TimeGroupHelper helper = new TimeGroupHelper(AppHolder.getInstance().getApplication());
            String lastDateTag = null;
            for (ImageEntity ie : imageData) {
                //生成时间group数据 item数据
                String groupDataTag = helper.getTimeGroupName(ie.getTime());
                //组内不排序 保持加载的排序
                if (groupEntity == null || !groupDataTag.equals(lastDateTag)) {
                    groupEntity = new ImageGroupEntity();
                    dataGroups.add(groupEntity);
                    groupEntity.setName(groupDataTag);
                    lastDateTag = groupDataTag;
                }
                groupEntity.getImages().add(ie);
            }
        } else {//姓名排序
            // Bucket mode sorts twice: first by bucket id, then by name with Camera first.
            // Collections.sort is stable, so entries with equal bucket names keep their bucket-id
            // order from the first pass. That keeps each bucket's entries adjacent for the
            // grouping loop below.
            Collections.sort(imageData, new Comparator<ImageEntity>() {
                @Override
                public int compare(ImageEntity o1, ImageEntity o2) {
                    return Integer.valueOf(o1.getBucketId()).compareTo(Integer.valueOf(o2.getBucketId()));
                }
            });
            //Camera相册排在最前
            Collections.sort(imageData, new Comparator<ImageEntity>() {
                @Override
                public int compare(ImageEntity o1, ImageEntity o2) {
                    if ("Camera".equals(o1.getBucketName()) && "Camera".equals(o2.getBucketName())) {
                        return 0;
                    }
                    if ("Camera".equals(o2.getBucketName())) {
                        return 1;
                    }
                    if ("Camera".equals(o1.getBucketName())) {
                        return -1;
                    }
                    // Names other than Camera are ordered by the default-locale Collator, so the
                    // order follows locale rules rather than raw character codes.
                    return Collator.getInstance(Locale.getDefault()).compare(o1.getBucketName(), o2.getBucketName());
                }
            });
            // A new group starts whenever the bucket id differs from the previous one. Because
            // lastBucketId 0 also forces a new group, every entry with bucket id 0 gets a group of
            // its own. For ids 5, 5, 9 the result is two groups, of 2 and 1 entries.
            int lastBucketId = 0;
            for (ImageEntity ie : imageData) {
                int bucketId = ie.getBucketId();
                if (groupEntity == null || lastBucketId == 0 || bucketId != lastBucketId) {
                    groupEntity = new ImageGroupEntity();
                    dataGroups.add(groupEntity);
                    groupEntity.setName(ie.getBucketName());
                    lastBucketId = bucketId;
                }
                groupEntity.getImages().add(ie);
            }
        }
        return dataGroups;
    }

    /**
     * Combines the bucket groups for the given type with the non-empty special groups from
     * buildDefaultGroups into one list.
     */
    public static List<GroupEntity> loadGroups(Context context, int type) {
        List<GroupEntity> groupEntities = ImageDbManager.getInstance().getBucketGroups(type);
        List<GroupEntity> defaultGroups = buildDefaultGroups(context, type);
        // Here the default groups are added before sorting, so they are mixed into the user's
        // chosen order. loadDefaultGroups instead keeps them at the end.
        groupEntities.addAll(defaultGroups);
        sortGroups(groupEntities);
        return groupEntities;
    }

    /**
     * Concatenates each group's images in group order; a null list gives an empty result.
     */
    public static List<ImageEntity> flattenGroups(List<ImageGroupEntity> groups) {
        List<ImageEntity> all = new ArrayList<>();
        if (groups == null) {
            return all;
        }
        for (int i = 0; i < groups.size(); i++) {
            all.addAll(groups.get(i).getImages());
        }
        return all;
    }

    /**
     * Maps each entry's path through getFileUri in input order, giving one URI per entry.
     */
    public static ArrayList<Uri> toFileUris(Context context, List<ImageEntity> imageEntities) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (ImageEntity imageEntity : imageEntities) {
            uris.add(getFileUri(context, imageEntity.getPath()));
        }
        return uris;
    }

    /**
     * Returns true for null and for any id from 1 to 10, which covers every special group id this
     * class creates (1 to 5, 7 and 8). Album groups built by loadAlbumGroups have id -1 and return
     * false.
     */
    public static boolean isSystemGroup(GroupEntity bean) {
        return bean == null || bean.getId() == 1
                || bean.getId() == 2
                || bean.getId() == 4
                || bean.getId() == 5
                || bean.getId() == 7
                || bean.getId() == 3
                || bean.getId() == 8
                || bean.getId() == 9
                || bean.getId() == 6
                || bean.getId() == 10;
    }

    /**
     * Groups entries by formatted date in their current order, so equal dates that are not
     * adjacent form separate groups. The groups are then ranked largest first; the sort is stable,
     * so ties keep first-seen order. Their names become type-1 tags until the tag list holds three
     * entries. The cap reads the size of the whole list, so fewer date tags are added if tags are
     * already present.
     */
    private static void addDateTags(List<ImageEntity> groupImages, List<BucketKey> tags) {
        List<ImageGroupEntity> groupList = new ArrayList<>();
        ImageGroupEntity groupEntity = null;
        String lastItem = null;
        String bucketName;
        for (ImageEntity entity : groupImages) {
            bucketName = DateFormatter.formatDate(entity.getDate());
            boolean nameChanged = !bucketName.equals(lastItem);
            if (groupEntity == null || nameChanged) {
                //构建bucketName实体
                groupEntity = new ImageGroupEntity();
                groupList.add(groupEntity);
                lastItem = bucketName;
            }
            groupEntity.setName(bucketName);
            groupEntity.getImages().add(entity);
        }

        Collections.sort(groupList, new Comparator<ImageGroupEntity>() {
            @Override
            public int compare(ImageGroupEntity o1, ImageGroupEntity o2) {
                if (o1.getImages().size() > o2.getImages().size())
                    return -1;
                else if (o1.getImages().size() == o2.getImages().size())
                    return 0;
                else
                    return 1;
            }
        });

        for (ImageGroupEntity group : groupList) {
            if (tags.size() >= 3) break;
            BucketKey bucketKey = new BucketKey(1);
            bucketKey.setName(group.getName());
            tags.add(bucketKey);
        }
    }

    /**
     * Builds the all photos, videos, camera, screenshots and favorites groups (ids 1 to 5) for the
     * given type. It keeps only those with a count above zero, in this fixed order and without
     * sorting.
     */
    public static List<GroupEntity> buildMainGroups(Context context, int type) {
        List<GroupEntity> groups = new ArrayList<>();
        GroupEntity allPhotos = new GroupEntity(1, context.getString(R.string.all_photos), "All_photos");
        GroupEntity videos = new GroupEntity(2, context.getString(R.string.video), "Videos");
        GroupEntity camera = new GroupEntity(3, context.getString(R.string.camera), "Camera");
        GroupEntity screenshots = new GroupEntity(4, context.getString(R.string.screenshot), "Screenshots");
        GroupEntity myFavorite = new GroupEntity(5, context.getString(R.string.my_favorite), "Favorites");

        ImageDbManager.getInstance().fillGroupCover(allPhotos, type);
        ImageDbManager.getInstance().fillGroupCover(videos, type);
        ImageDbManager.getInstance().fillGroupCover(camera, type);
        ImageDbManager.getInstance().fillGroupCover(screenshots, type);
        ImageDbManager.getInstance().fillGroupCover(myFavorite, type);

        if (allPhotos.getCount() > 0) groups.add(allPhotos);
        if (videos.getCount() > 0) groups.add(videos);
        if (camera.getCount() > 0) groups.add(camera);
        if (screenshots.getCount() > 0) groups.add(screenshots);
        if (myFavorite.getCount() > 0) groups.add(myFavorite);
        return groups;
    }

    /**
     * Sorts the caller's list in place by town, ignoring case, then groups runs of exactly equal
     * towns. Towns that differ only in case keep their input order after the sort, so Paris,
     * paris, Paris forms three one-entry groups. The groups are ranked largest first, and up to
     * three names become type-2 tags. This cap counts only location tags, so up to three are added
     * even after the date tags.
     */
    private static void addLocationTags(List<ImageEntity> groupImages, List<BucketKey> tags) {
        Collections.sort(groupImages, new Comparator<ImageEntity>() {
            @Override
            public int compare(ImageEntity o1, ImageEntity o2) {
                return o1.getTown().compareToIgnoreCase(o2.getTown());
            }
        });

        List<ImageGroupEntity> groupList = new ArrayList<>();
        ImageGroupEntity albumGroup = null;
        String lastItem = null;
        String bucketName;
        for (ImageEntity entity : groupImages) {
            bucketName = entity.getTown();
            boolean nameChanged = !bucketName.equals(lastItem);
            if (albumGroup == null || nameChanged) {
                //构建bucketName实体
                albumGroup = new ImageGroupEntity();
                groupList.add(albumGroup);
                lastItem = bucketName;
            }
            albumGroup.setName(bucketName);
            albumGroup.getImages().add(entity);
        }

        Collections.sort(groupList, new Comparator<ImageGroupEntity>() {
            @Override
            public int compare(ImageGroupEntity o1, ImageGroupEntity o2) {
                if (o1.getImages().size() > o2.getImages().size())
                    return -1;
                else if (o1.getImages().size() == o2.getImages().size())
                    return 0;
                else
                    return 1;
            }
        });


        int locationTagCount = 0;
        for (ImageGroupEntity group : groupList) {
            // The unknow_address group is skipped before the cap is checked, so it never uses one
            // of the three slots.
            if (group.getName().equals("unknow_address")) continue;
            if (locationTagCount >= 3) break;
            BucketKey bucketKey = new BucketKey(2);
            bucketKey.setName(group.getName());
            tags.add(bucketKey);
            locationTagCount++;
        }
    }

    /**
     * Fills one list in a fixed order: date tags, then location tags, then media-type tags. The
     * date step must come first because its cap counts every tag in the list. The location step
     * also reorders groupImages in place, which does not affect the type step.
     */
    public static List<BucketKey> buildSearchTags(List<ImageEntity> groupImages) {
        ArrayList<BucketKey> tags = new ArrayList<>();
        addDateTags(groupImages, tags);
        addLocationTags(groupImages, tags);
        addSearchTypeTags(groupImages, tags);
        return tags;
    }


    /**
     * Builds one group per distinct album name from the entries HiddenImageDao.queryVisible(false)
     * returns, skipping entries whose album name is null or empty. Each group has id -1, the first
     * sorted entry's path as its cover, and the number of its entries as its count. For names
     * Trip, trip, Trip the sort gives Trip, Trip, trip, so the groups are Trip with count 2 and
     * trip with count 1.
     */
    public static List<GroupEntity> loadAlbumGroups() {
        List<ImageEntity> allPublicImages = HiddenImageDao.getInstance().queryVisible(false);
        List<ImageEntity> groupImages = new ArrayList<>();
        List<GroupEntity> dataGroups = new ArrayList<>();
        for (ImageEntity e : allPublicImages) {
            if (!TextUtils.isEmpty(e.getAlbumName())) {
                groupImages.add(e);
            }
        }
        Collections.sort(groupImages, new Comparator<ImageEntity>() {
            @Override
            public int compare(ImageEntity o1, ImageEntity o2) {
                int c = o1.getAlbumName().compareToIgnoreCase(o2.getAlbumName());
                return c != 0 ? c : o1.getAlbumName().compareTo(o2.getAlbumName());
            }
        });
        GroupEntity items = null;
        int lastCount = 0;
        String bucketName;
        for (ImageEntity entity : groupImages) {
            bucketName = entity.getAlbumName();
            // The sort breaks case-insensitive ties by exact name, so names are matched exactly here.
            // The first image of each run becomes the cover, and its count goes up once per image.
            boolean nameChanged = items == null || !bucketName.equals(items.getBucketName());
            if (nameChanged) {
                //构建bucketName实体
                items = new GroupEntity();
                items.setId(-1);
                items.setBucketName(bucketName);
                items.setPath(entity.getPath());
                lastCount = 0;
                dataGroups.add(items);
            }
            lastCount++;
            items.setCount(lastCount);
        }
        return dataGroups;
    }

    /**
     * Sorts in place by the private sort type: newest first for TYPE_SECOND, otherwise by bucket
     * name through the default-locale Collator. Unlike groupImages, this ordering has no
     * Camera-first rule.
     */
    public static void sortImages(List<ImageEntity> imageEntities) {
        Collections.sort(imageEntities,
                AppPreferences.getInstance().getPrivateSortType() == DefaultValues.TYPE_SECOND ?
                        new Comparator<ImageEntity>() {

                            @Override
                            public int compare(ImageEntity o1, ImageEntity o2) {
                                if (o2.getTime() > o1.getTime())
                                    return 1;
                                else if (o2.getTime() == o1.getTime())
                                    return 0;
                                else
                                    return -1;
                            }
                        } : new Comparator<ImageEntity>() {
                    @Override
                    public int compare(ImageEntity o1, ImageEntity o2) {
                        Collator collator = Collator.getInstance(Locale.getDefault());
                        return collator.compare(o1.getBucketName(), o2.getBucketName());
                    }
                });
    }


    /**
     * Returns the stored bucket groups for the type exactly as ImageDbManager gives them, with no
     * special groups and no sorting; context is not used.
     */
    public static List<GroupEntity> loadStoredGroups(Context context, int type) {
        return ImageDbManager.getInstance().getBucketGroups(type);
    }

    /**
     * Sorts the bucket groups first, then inserts download and collages, each at index 0. When
     * both have items, the list therefore starts with collages, then download, then the sorted
     * buckets.
     */
    public static List<GroupEntity> loadGroupsWithSpecial(Context context, int type) {
        List<GroupEntity> groupEntities = ImageDbManager.getInstance().getBucketGroups(type);
        GroupEntity albumGroup = new GroupEntity(7, context.getString(R.string.collages), "Collages");
        GroupEntity download = new GroupEntity(8, context.getString(R.string.download), "Download");
        ImageDbManager.getInstance().fillGroupCover(albumGroup, type);
        ImageDbManager.getInstance().fillGroupCover(download, type);
        sortGroups(groupEntities);
        if (download.getCount() > 0) groupEntities.add(0, download);
        if (albumGroup.getCount() > 0) groupEntities.add(0, albumGroup);
        return groupEntities;
    }


    /**
     * Compares the name against each album group's path, not its bucket name, using an exact,
     * case-sensitive match.
     */
    public static boolean hasGroupNamed(String name) {
        List<GroupEntity> existingGroups = ImageDbManager.getInstance().getAlbumGroups();
        for (GroupEntity group : existingGroups) {
            if (group.getPath().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPathExists(String path) {
        return new File(path).exists();
    }

    /**
     * 获取文件共享uri
     */
    public static Uri getFileUri(Context context, String path) {
        File file = new File(path);
        // From Android N onward, returns a content URI from the FileProvider whose authority is
        // the file_provider_authorities string; getUriForFile throws IllegalArgumentException if
        // the path lies outside the roots that provider shares. Older versions get a plain file
        // URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), file);
        } else {
            return Uri.fromFile(file);
        }

    }

    /**
     * Returns false for null or empty input and as soon as any entry is an image type. It returns
     * true only when no entry is an image type.
     */
    public static boolean allPublic(List<ImageEntity> entities) {
        if (entities == null || entities.isEmpty()) return false;
        for (ImageEntity entity : entities) {
            if (entity.isImageType()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true at the first entry that is not an image type or whose path is a gif; an empty
     * list returns false.
     */
    public static boolean hasVisibleImage(List<ImageEntity> entities) {
        for (ImageEntity entity : entities) {
            if (!entity.isImageType() || StorageUtils.isGif(entity.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the folder string followed by 1, 2 and so on up to 999, and returns the first name
     * that no group uses as its bucket name. With Folder 1 and Folder 2 taken it returns Folder 3;
     * if all 999 names are taken it returns an empty string.
     */
    public static String newFolderName(Context context, List<GroupEntity> groups) {
        String name = "";
        for (int i = 1; i < 1000; i++) {
            name = context.getString(R.string.folder) + " " + i;
            if (!containsGroupName(name, groups)) return name;
        }
        return "";
    }

    /**
     * Matches bucket names exactly, with case counting.
     */
    public static boolean containsGroupName(String name, List<GroupEntity> groups) {
        for (GroupEntity group : groups) {
            if (group.getBucketName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the URI to a file path, then reads the first MediaStore row on the external volume
     * with that path whose media type is image or video into a new entry through
     * MediaScanner.readEntity. Returns null when no path is found, no row matches or the query
     * throws.
     */
    public static ImageEntity queryImageByUri(Context context, Uri fileUri) {
        ImageEntity entity = null;
        String path = getPathFromUri(context, fileUri);
        if (path == null) {
            return null;
        }
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), null,
                    MediaStore.Files.FileColumns.DATA + "=? AND " + MediaStore.Files.FileColumns.MEDIA_TYPE + " in ("
                            + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + ", "
                            + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")",
                    new String[]{path}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        entity = new ImageEntity();
                        MediaScanner.readEntity(cursor, entity);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * For file URIs the URI's path is used directly. Other URIs are queried: the DATA column gives
     * the path when it exists; otherwise the display name and size are read and matched against
     * MediaStore images. Any failure is printed and leaves the result null.
     */
    private static String getPathFromUri(Context context, Uri uri) {
        String filePath = null;
        try {
            //解析uri为绝对路径
            //如果文件uri
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                filePath = uri.getPath();
            } else {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                // The inner finally closes the cursor even when reading its columns throws.
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        if (index != -1) {
                            filePath = cursor.getString(index);
                        } else {
                            // This fallback searches only the images table, so a video that
                            // reaches it resolves to null.
                            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                            if (nameIndex != -1 && sizeIndex != -1) {
                                String name = cursor.getString(nameIndex);
                                long size = cursor.getLong(sizeIndex);
                                //传入的name相同 size也相同 可能是同一个文件
                                filePath = queryPathByNameSize(context, name, size);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IoUtil.closeQuietly(cursor);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Returns the DATA path of the first image whose display name and size both match, or null
     * when none matches or the query fails. No sort order is given, so if several images match,
     * the provider decides which one comes first.
     */
    private static String queryPathByNameSize(Context context, String name, long size) {

        String filePath = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.DISPLAY_NAME + "=? and " + MediaStore.Images.Media.SIZE + " = ?",
                    new String[]{name, String.valueOf(size)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                //获取绝对路径
                filePath = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return filePath;
    }

    /**
     * Builds the camera, screenshots, favorites, collages and download groups (ids 3, 4, 5, 7 and
     * 8) for the type, keeping each only when its count is above zero.
     */
    public static List<GroupEntity> buildDefaultGroups(Context context, int type) {
        List<GroupEntity> groups = new ArrayList<>();

        GroupEntity camera = new GroupEntity(3, context.getString(R.string.camera), "Camera");
        GroupEntity screenshots = new GroupEntity(4, context.getString(R.string.screenshot), "Screenshots");
        GroupEntity myFavorite = new GroupEntity(5, context.getString(R.string.my_favorite), "Favorites");
        GroupEntity albumGroup = new GroupEntity(7, context.getString(R.string.collages), "Collages");
        GroupEntity download = new GroupEntity(8, context.getString(R.string.download), "Download");

        ImageDbManager.getInstance().fillGroupCover(camera, type);
        ImageDbManager.getInstance().fillGroupCover(screenshots, type);
        ImageDbManager.getInstance().fillGroupCover(myFavorite, type);
        ImageDbManager.getInstance().fillGroupCover(albumGroup, type);
        ImageDbManager.getInstance().fillGroupCover(download, type);

        if (camera.getCount() > 0) groups.add(camera);
        if (screenshots.getCount() > 0) groups.add(screenshots);
        if (myFavorite.getCount() > 0) groups.add(myFavorite);
        if (albumGroup.getCount() > 0) groups.add(albumGroup);
        if (download.getCount() > 0) groups.add(download);
        return groups;
    }

    /**
     * Reverses saveCommaSeparated: splits the stored string on commas and drops empty pieces, so
     * "a,b," becomes [a, b], and an empty or null preference gives an empty list.
     */
    public static List<String> loadSavedFolders() {
        List<String> searchHistory = new ArrayList<>();
        String commaSeparated = AppPreferences.getInstance().getSearchHistory();
        if (!TextUtils.isEmpty(commaSeparated)) {
            String[] arr = commaSeparated.split(",");
            for (String value : arr) {
                if (!TextUtils.isEmpty(value)) {
                    searchHistory.add(value);
                }
            }
        }
        return searchHistory;
    }

    /**
     * Builds one selection of the form [_data]=? OR [_data]=? with one argument per entry path,
     * then turns each matching row's _ID into a content URI under the external files collection.
     * Rows come back in provider order, not input order, and paths with no MediaStore row are left
     * out, so the result can be shorter than the input. On error, whatever URIs were already
     * collected are returned.
     */
    public static ArrayList<Uri> queryMediaUris(Context context, List<ImageEntity> entities) {
        ArrayList<Uri> uris = new ArrayList<>();
        Cursor cursor = null;
        StringBuilder where = new StringBuilder();
        String[] selectionKeys = new String[entities.size()];
        for (int i = 0; i < entities.size(); i++) {
            if (i == 0) {
                where.append("[" + MediaStore.Files.FileColumns.DATA + "]").append("=?");
            } else {
                where.append(" OR " + "[" + MediaStore.Files.FileColumns.DATA + "]").append("=?");
            }
            selectionKeys[i] = entities.get(i).getPath();
        }
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                    new String[]{MediaStore.Files.FileColumns._ID},
                    where.toString(), selectionKeys, null);

            while (cursor != null && cursor.moveToNext()) {
                uris.add(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
                        .buildUpon().appendPath(String.valueOf(cursor.getInt(0))).build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return uris;
    }

}
