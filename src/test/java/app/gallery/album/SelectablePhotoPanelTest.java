/*
 * Exercises selection mode on MainActivity's pictures timeline. A long press enters it, touch
 * drags and select all change it, and the bottom bar and its "more" menu act on the selection and
 * end it. MainScreen helpers seed media, start the activity, find pages and lists, tap, choose
 * menu entries and poll. selectFirst, count and touch are shared by the tests. After each action
 * the main looper is idled so posted UI work finishes before the next assertion.
 */
package app.gallery.album;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MainScreen;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.core.AppPreferences;
import app.hide.db.HiddenImageDao;
import photo.view.hd.gallery.R;

import static android.os.Looper.getMainLooper;
import static com.prisario.gallery.activity.MainScreen.choose;
import static com.prisario.gallery.activity.MainScreen.list;
import static com.prisario.gallery.activity.MainScreen.page;
import static com.prisario.gallery.activity.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SelectablePhotoPanelTest {

    /** The pictures timeline (a header, then the three pictures) with the first picture long-pressed. */
    private static RecyclerView selectFirst(MainActivity activity) {
        // Page 1 is the timeline. Its four children are the header and the three pictures, so
        // child 1 is the first picture.
        RecyclerView list = list(page(activity, 1));
        // Polled because the list fills only after the activity starts.
        waitFor(() -> list.getChildCount() == 4);
        assertTrue(list.getChildAt(1).performLongClick());
        // Idling lets the selection bar appear before count reads it.
        shadowOf(getMainLooper()).idle();
        return list;
    }

    private static String count(MainActivity activity) {
        View count = activity.findViewById(R.id.select_count);
        // The sentinel string stands for select_count not being shown, so a test can assert
        // leaving selection mode with assertEquals.
        return count.isShown() ? ((android.widget.TextView) count).getText().toString() : "not in selection mode";
    }

    /**
     * Sends one touch at the centre of cell, shifted dx pixels sideways. It goes through the decor
     * view so every view on the path handles it as a real touch.
     */
    private static void touch(MainActivity activity, int action, View cell, float dx) {
        int[] at = new int[2];
        // Window coordinates are used because the event is dispatched from the decor view, the
        // root of the window.
        cell.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + cell.getWidth() / 2f + dx, at[1] + cell.getHeight() / 2f, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // The event came from the MotionEvent pool, so it is recycled after dispatch.
        event.recycle();
        shadowOf(getMainLooper()).idle();
    }

    /** Long press enters selection, a sideways drag selects the pictures it passes, select all toggles; back leaves it, then the app. */
    @Test
    public void longPressDragAndSelectAll() throws Exception {
        MainScreen.media();
        MainActivity activity = MainScreen.start();
        RecyclerView list = selectFirst(activity);
        assertEquals(activity.getString(R.string.share_selected_count, 1), count(activity));

        // The drag starts on the second picture. A 30 px sideways move begins drag selection, and
        // moving on to the third adds it, so with the long-pressed first the count reaches 3.
        touch(activity, MotionEvent.ACTION_DOWN, list.getChildAt(2), 0);
        touch(activity, MotionEvent.ACTION_MOVE, list.getChildAt(2), 30);
        touch(activity, MotionEvent.ACTION_MOVE, list.getChildAt(3), 0);
        touch(activity, MotionEvent.ACTION_UP, list.getChildAt(3), 0);
        assertEquals(activity.getString(R.string.share_selected_count, 3), count(activity));
        // select_all shows as selected once every picture is selected.
        assertTrue(activity.findViewById(R.id.select_all).isSelected());

        // With all selected, a click clears the count to 0; a second click selects all 3 again.
        activity.findViewById(R.id.select_all).performClick();
        assertEquals(activity.getString(R.string.share_selected_count, 0), count(activity));
        activity.findViewById(R.id.select_all).performClick();
        assertEquals(activity.getString(R.string.share_selected_count, 3), count(activity));

        // The first back only leaves selection mode and brings back the bottom navigation; the
        // second finishes the activity.
        activity.onBackPressed();
        assertEquals("not in selection mode", count(activity));
        assertTrue(activity.findViewById(R.id.bottom_navigation).isShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Share opens its screen and its return ends the selection; delete moves the picture to the trash; hide asks for a password first, then hides. */
    @Test
    public void bottomBarDeletesHidesAndShares() throws Exception {
        MainScreen.media();
        MainActivity activity = MainScreen.start();
        RecyclerView list = selectFirst(activity);
        // Share starts ShareActivity. Delivering RESULT_OK back to MainActivity ends the
        // selection.
        MainScreen.tap(activity.findViewById(R.id.bottom_menu_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        assertEquals("not in selection mode", count(activity));
        // Selection is entered again on the first cell for the next action.
        assertTrue(list.getChildAt(1).performLongClick());

        MainScreen.tap(activity.findViewById(R.id.bottom_menu_delete));
        Dialog delete = ShadowDialog.getLatestDialog();
        // Confirming moves the picture to the trash that HiddenImageDao records. The list drops to
        // 3 children: the header and two pictures.
        delete.findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> HiddenImageDao.getInstance().queryTrashed().size() == 1);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("not in selection mode", count(activity));

        assertTrue(list.getChildAt(1).performLongClick());
        MainScreen.tap(activity.findViewById(R.id.bottom_menu_hide));
        // With no password stored, hiding starts SetPasswordActivity instead.
        assertEquals(SetPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Once a password is stored, the same tap hides the picture: one hidden entry, and the
        // list down to the header and one picture.
        AppPreferences.getInstance().setPassword("1234");
        MainScreen.tap(activity.findViewById(R.id.bottom_menu_hide));
        waitFor(() -> HiddenImageDao.getInstance().queryVisible(false).size() == 1);
        waitFor(() -> list.getChildCount() == 2);
    }

    /** The "more" entries: add to album, collage, favourite, set as and details, each on the selection. */
    @Test
    public void moreMenuActsOnTheSelection() throws Exception {
        MainScreen.media();
        MainActivity activity = MainScreen.start();
        // Each row pairs a menu entry's string resource with the activity class it must start.
        Object[][] screens = {
                {R.string.main_add_to_album, MoveToAlbumActivity.class.getName()},
                {R.string.collage, PictureSelectActivity.class.getName()},
                {R.string.main_exif, DetailActivity.class.getName()},
        };
        for (Object[] screen : screens) {
            selectFirst(activity);
            MainScreen.tap(activity.findViewById(R.id.bottom_menu_more));
            choose((Integer) screen[0]);
            shadowOf(getMainLooper()).idle();
            assertEquals(screen[1], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Back ends the selection, so each round starts again with a long press.
            activity.onBackPressed();
        }

        // On a device the app's external files lie under external storage, the root the file provider shares.
        ShadowEnvironment.setExternalStorageDirectory(activity.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().toPath());
        selectFirst(activity);
        MainScreen.tap(activity.findViewById(R.id.bottom_menu_more));
        choose(R.string.set_up_photos);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // "Set as" wraps an ACTION_ATTACH_DATA intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        selectFirst(activity);
        MainScreen.tap(activity.findViewById(R.id.bottom_menu_more));
        // Adding to favourites makes a My Favorite album appear on the albums page (page 0) and
        // ends the selection.
        choose(R.string.collection);
        View all = page(activity, 0);
        waitFor(() -> MainScreen.texts(all, R.id.album_item_title).contains(activity.getString(R.string.my_favorite)));
        assertFalse(activity.findViewById(R.id.select_count).isShown());
    }
}
