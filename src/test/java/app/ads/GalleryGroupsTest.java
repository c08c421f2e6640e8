/*
 * Builds a throwaway media folder of three albums (Trip, Home and Zoo), scans it through a started
 * MainActivity and then checks what the gallery shows. The checks cover the system groups, album
 * sort orders, per-album image lists, the day timeline, the year groups and album exclusion. Each
 * block reuses the database state left by the one before it, so the favourite, the sort settings
 * and the exclusion carry forward in order. Groups are compared as "id:name:count" strings built
 * by describe.
 */
package app.ads;

import android.app.Application;

import androidx.exifinterface.media.ExifInterface;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.core.AppPreferences;
import app.core.ImageActions;
import app.gallery.data.ImageDbManager;
import app.gallery.data.MediaScanner;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.TestProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static photo.view.hd.gallery.TestProcess.row;
import static photo.view.hd.gallery.TestProcess.startWithScannedMedia;

@RunWith(RobolectricTestRunner.class)
public class GalleryGroupsTest {
    private Application app;
    private File media;

    /**
     * Each test gets the Robolectric application and an empty media folder from
     * TestProcess.freshMedia.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        media = TestProcess.freshMedia();
    }

    /**
     * Writes a test picture into the album's folder and stamps its EXIF original date-time in the
     * "yyyy:MM:dd HH:mm:ss" form EXIF uses. All day and year grouping below rests on these stamped
     * times.
     */
    private File picture(String album, String name, String taken) throws Exception {
        File file = TestMedia.picture(new File(media, album), name);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, taken);
        exif.saveAttributes();
        return file;
    }

    /**
     * Turns each group into "id:bucketName:count", so a whole list can be compared as one string
     * and a failure shows every group at once.
     */
    private static List<String> describe(List<GroupEntity> groups) {
        List<String> names = new ArrayList<>();
        for (GroupEntity group : groups) {
            names.add(group.getId() + ":" + group.getBucketName() + ":" + group.getCount());
        }
        return names;
    }

    @Test
    public void albumsWithSystemGroupsTimeGroupsSortOrdersAndExcludedAlbums() throws Exception {
        // Trip gets two pictures on one day (trip1 at 10:00 is newer than trip2 at 09:00) and one
        // a year earlier. Home gets one picture, Zoo gets one, and a clip is added to Home: six
        // files in all, five of them pictures.
        File trip1 = picture("Trip", "t1.jpg", "2021:06:05 10:00:00");
        File trip2 = picture("Trip", "t2.jpg", "2021:06:05 09:00:00");
        File trip3 = picture("Trip", "t3.jpg", "2020:01:02 08:00:00");
        File home = picture("Home", "h1.jpg", "2022:03:04 12:00:00");
        // The clip is 128 zero bytes and carries no EXIF data, so its time is set by its
        // last-modified stamp instead. That puts it on the same day as the Home picture, an hour
        // earlier.
        File clip = new File(media, "Home/clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[128]);
        }
        // setLastModified returns false when it fails, so the assertion stops the test before the
        // clip's date can silently differ.
        assertTrue(clip.setLastModified(new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss", java.util.Locale.US).parse("2022:03:04 11:00:00").getTime()));
        File zoo = picture("Zoo", "z1.jpg", "2019:07:08 07:00:00");
        MainActivity main = startWithScannedMedia(trip1, trip2, trip3, home, clip, zoo);
        // Marks the Home picture as a favourite, which gives the favourites group its count of 1.
        ImageActions.toggleFavorite(main, row(home));

        // The "all" page: all photos, videos, favourites, then the user albums as sorted
        String all = app.getString(photo.view.hd.gallery.R.string.all_photos);
        List<GroupEntity> groups = GalleryGroupUtils.buildMainGroups(main, GalleryGroupUtils.defaultMode);
        // All six files, the single video and the single favourite are expected here; the albums
        // themselves are not part of this list.
        assertEquals("[1:" + all + ":6, 2:" + app.getString(photo.view.hd.gallery.R.string.video) + ":1, 5:"
                + app.getString(photo.view.hd.gallery.R.string.my_favorite) + ":1]", describe(groups).toString());
        // Sort type 0 ascending is expected to give alphabetical order. Sort type 2 descending is
        // expected to give Trip 3, Home 2, Zoo 1, which matches descending counts.
        AppPreferences.getInstance().setAlbumSortType(0);
        AppPreferences.getInstance().setAlbumSortDesc(false);
        assertEquals("[0:Home:2, 0:Trip:3, 0:Zoo:1]", describe(GalleryGroupUtils.loadGroupsWithSpecial(main, GalleryGroupUtils.defaultMode)).toString());
        AppPreferences.getInstance().setAlbumSortType(2);
        AppPreferences.getInstance().setAlbumSortDesc(true);
        assertEquals("[0:Trip:3, 0:Home:2, 0:Zoo:1]", describe(GalleryGroupUtils.loadGroupsWithSpecial(main, GalleryGroupUtils.defaultMode)).toString());
        // The picture tab counts pictures only, its system groups sorted in
        assertEquals("[0:Trip:3, 0:Home:1, 0:Zoo:1, 5:" + app.getString(photo.view.hd.gallery.R.string.my_favorite) + ":1]",
                describe(GalleryGroupUtils.loadGroups(main, GalleryGroupUtils.MODE_NAME)).toString());

        // Each album opens with as many images as its tile counts, flat and by day
        List<GroupEntity> tiles = GalleryGroupUtils.buildMainGroups(main, GalleryGroupUtils.defaultMode);
        tiles.addAll(GalleryGroupUtils.loadGroupsWithSpecial(main, GalleryGroupUtils.defaultMode));
        // Each tile's count must equal the number of images it opens with, both as a flat list and
        // when its per-day groups are flattened. Home's 2 therefore includes the clip.
        for (GroupEntity tile : tiles) {
            assertEquals(tile.getBucketName(), tile.getCount(), ImageDbManager.getInstance().getGroupImages(tile, GalleryGroupUtils.defaultMode).size());
            assertEquals(tile.getBucketName(), tile.getCount(), GalleryGroupUtils.flattenGroups(
                    ImageDbManager.getInstance().getImageGroupsInGroup(tile, GalleryGroupUtils.defaultMode)).size());
        }

        // The timeline: one section a day, newest first
        List<ImageGroupEntity> days = ImageDbManager.getInstance().getImageGroupsByDate(GalleryGroupUtils.MODE_NAME);
        // Pictures only, so the clip adds no day: 2022-03-04, 2021-06-05, 2020-01-02 and
        // 2019-07-08. Within the 2021 day, trip1 at 10:00 comes before trip2 at 09:00.
        assertEquals(4, days.size());
        assertEquals(home.getPath(), days.get(0).getImages().get(0).getFilePath());
        assertEquals(2, days.get(1).getImages().size());
        assertEquals(trip1.getPath(), days.get(1).getImages().get(0).getFilePath());
        assertEquals(zoo.getPath(), days.get(3).getImages().get(0).getFilePath());

        // Excluding Zoo (the settings' excluded albums) takes it out of every page
        GroupEntity zooAlbum = null;
        for (GroupEntity group : GalleryGroupUtils.loadDefaultGroups(main)) {
            if ("Zoo".equals(group.getBucketName())) {
                zooAlbum = group;
            }
        }
        // The group is marked hidden and then written as excluded; the later loop expects only Zoo
        // to read back as hidden.
        zooAlbum.setHidden(true);
        ImageDbManager.getInstance().setGroupExcluded(zooAlbum);
        assertEquals("[0:Trip:3, 0:Home:2]", describe(GalleryGroupUtils.loadGroupsWithSpecial(main, GalleryGroupUtils.defaultMode)).toString());
        // The "all" count drops from 6 to 5, the one Zoo picture.
        assertEquals(5, GalleryGroupUtils.buildMainGroups(main, GalleryGroupUtils.defaultMode).get(0).getCount());
        // Zoo's 2019 day is gone, leaving the other three days.
        assertEquals(3, ImageDbManager.getInstance().getImageGroupsByDate(GalleryGroupUtils.MODE_NAME).size());
        for (GroupEntity group : GalleryGroupUtils.loadDefaultGroups(main)) {
            assertEquals("Zoo".equals(group.getBucketName()), group.isHidden());
        }
        // The search's time albums, one a year here: none for the excluded Zoo's 2019
        List<String> years = new ArrayList<>();
        for (GroupEntity year : ImageDbManager.getInstance().getDateGroups(main)) {
            years.add(year.getBucketName() + ":" + ImageDbManager.getInstance().getGroupImages(year, GalleryGroupUtils.defaultMode).size());
        }
        // 2022 counts the Home picture and the clip, 2021 counts two Trip pictures and 2020 counts
        // one; there is no entry for 2019.
        assertEquals("[2022:2, 2021:2, 2020:1]", years.toString());
        // A new picture in the excluded album stays out too
        File zoo2 = picture("Zoo", "z2.jpg", "2019:07:09 07:00:00");
        // Waiting for seven rows shows the new Zoo picture has reached the database. The counts
        // that follow show that it still stays out of every page.
        MediaScanner.getInstance().scheduleScan();
        TestProcess.waitFor(() -> ImageDbManager.getInstance().getAllImages().size() == 7);
        assertEquals(5, GalleryGroupUtils.buildMainGroups(main, GalleryGroupUtils.defaultMode).get(0).getCount());
        assertEquals("[0:Trip:3, 0:Home:2]", describe(GalleryGroupUtils.loadGroupsWithSpecial(main, GalleryGroupUtils.defaultMode)).toString());
    }
}
