/*
 * Robolectric tests of the all-albums page of the main screen, on a fixed 411 by 891 dp screen.
 * Each test seeds media through MainScreen.media(), starts MainActivity, and works the album grid
 * through selection mode, long presses and the bottom action bar, checking results in the
 * hidden-image table. One test covers select-all, details, delete to the trash and hide. The other
 * checks that a start of the main screen keeps trashed items under the default keep period and
 * purges them once that period is 0 days.
 */
package app.gallery.album;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.activity.DetailAlbumActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppPreferences;
import app.core.DefaultValues;
import app.hide.db.HiddenImageDao;
import photo.view.hd.gallery.R;

import static android.os.Looper.getMainLooper;
import static com.prisario.gallery.activity.MainScreen.choose;
import static com.prisario.gallery.activity.MainScreen.openMenu;
import static com.prisario.gallery.activity.MainScreen.page;
import static com.prisario.gallery.activity.MainScreen.tap;
import static com.prisario.gallery.activity.MainScreen.texts;
import static com.prisario.gallery.activity.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AllAlbumsFragmentTest {

    /** The grid's tile with this title (the grid's children come in the order texts() reads them). */
    private static View tile(View page, String title) {
        // Looks up the title's index among the grid's titles and takes the child at that index. A
        // missing title gives index -1, for which getChildAt returns null, so the caller's click
        // throws.
        return MainScreen.list(page).getChildAt(texts(page, R.id.album_item_title).indexOf(title));
    }

    private static String count(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.select_count)).getText().toString();
    }

    /** Select all takes the user albums only, and single-album actions are then off; details open for one album; delete sends an album to the trash, hide to the private store. */
    @Test
    public void albumSelectionDetailsDeletesAndHides() throws Exception {
        MainScreen.media();
        MainActivity activity = MainScreen.start();
        View all = page(activity, 0);
        openMenu(activity);
        choose(R.string.select);
        activity.findViewById(R.id.select_all).performClick();
        // Select all counts 2 albums, and with more than one album selected, rename is not
        // clickable.
        assertEquals(activity.getString(R.string.share_selected_count, 2), count(activity));
        assertFalse(activity.findViewById(R.id.bottom_album_rename).isClickable());
        // A second click clears the selection, so the next tap selects Trips alone and the count
        // reads 1.
        activity.findViewById(R.id.select_all).performClick();

        tile(all, "Trips").performClick();
        assertEquals(activity.getString(R.string.share_selected_count, 1), count(activity));
        tap(activity.findViewById(R.id.bottom_album_details));
        assertEquals(DetailAlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back leaves selection mode, so the count bar is no longer shown.
        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.select_count).isShown());

        assertTrue(tile(all, "Pets").performLongClick());
        // Idling the main looper runs the posted UI updates, so the bottom bar is ready before the
        // delete tap.
        shadowOf(getMainLooper()).idle();
        tap(activity.findViewById(R.id.bottom_album_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> !texts(all, R.id.album_item_title).contains("Pets"));
        // Deleting Pets puts its one picture into the trash table instead of removing it.
        assertEquals(1, HiddenImageDao.getInstance().queryTrashed().size());
        waitFor(() -> texts(all, R.id.album_item_extra).contains(activity.getString(R.string.selected_count, 1)));

        // A password is set before the hide action is used.
        AppPreferences.getInstance().setPassword("1234");
        assertTrue(tile(all, "Trips").performLongClick());
        shadowOf(getMainLooper()).idle();
        tap(activity.findViewById(R.id.bottom_album_hide));
        waitFor(() -> !texts(all, R.id.album_item_title).contains("Trips"));
        // After hiding, the hidden table's visible query returns two pictures.
        assertEquals(2, HiddenImageDao.getInstance().queryVisible(false).size());
    }

    /** Each start of the main screen purges the trash of what has outlived the keep period, and only that. */
    @Test
    public void startPurgesExpiredTrash() throws Exception {
        MainScreen.media();
        MainActivity activity = MainScreen.start();
        assertTrue(tile(page(activity, 0), "Pets").performLongClick());
        tap(activity.findViewById(R.id.bottom_album_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> HiddenImageDao.getInstance().queryTrashed().size() == 1);

        MainScreen.start();
        // The second start's purge is left time to run through the sleep and the looper idle. One
        // trashed item remains, since it is still within the default keep period.
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, HiddenImageDao.getInstance().queryTrashed().size());
        // The keep period is a static field, so it is saved and restored in finally to keep later
        // tests at the default.
        int keepDays = DefaultValues.DEFAULT_TRASH_DAYS;
        try {
            // With 0 days, every trashed item counts as expired, so this start must empty the
            // trash and the album extras must reflect a count of 0.
            DefaultValues.DEFAULT_TRASH_DAYS = 0;
            MainActivity again = MainScreen.start();
            waitFor(() -> HiddenImageDao.getInstance().queryTrashed().isEmpty());
            waitFor(() -> texts(page(again, 0), R.id.album_item_extra).contains(again.getString(R.string.selected_count, 0)));
        } finally {
            DefaultValues.DEFAULT_TRASH_DAYS = keepDays;
        }
    }
}
