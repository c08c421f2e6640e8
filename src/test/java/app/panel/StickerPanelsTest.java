/*
 * Drives the photo editor under Robolectric with native graphics to check its sticker panels.
 * Before each test, openEditor grants storage permissions and writes a small test picture. It then
 * opens the editor on that picture and waits until a bitmap is loaded. The tests tap the editor's
 * views and read back the StickerView's state. The Recent checks read the stored JSON list through
 * recent(). The text-sticker test edits through the dialog opened by type() and compares snapshots
 * from state(), so each edit must be exactly one undo step.
 */
package app.panel;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Layout;
import android.text.TextPaint;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.DefaultSticker;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.prisario.photoeditor.myview.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.res.ids.DrawableIds;
import app.util.AppSettings;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.TestViews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's sticker panels: bundled stickers and their "Recent" row, and the text sticker's
 * edit pages with undo and redo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPanelsTest {
    /**
     * Rebuilt before every test together with stickerView, so no sticker or panel state carries
     * from one test into the next.
     */
    private PhotoEditorActivity editor;
    private StickerView stickerView;

    @Before
    public void openEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before the activity is built, so the editor already has
        // them when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 64×48 picture named sticker_me.jpg in a "Trip" folder of the test media; its file URI
        // becomes the intent's data.
        File picture = TestMedia.picture(new File(TestMedia.folder(), "Trip"), "sticker_me.jpg", 64, 48, Color.RED);
        editor = Robolectric.buildActivity(PhotoEditorActivity.class,
                new Intent(app, PhotoEditorActivity.class).setData(Uri.fromFile(picture))).setup().get();
        // The tools are used only once the editor reports a current bitmap, so no tap reaches an
        // editor that has nothing to edit yet.
        TestViews.waitFor(() -> editor.getCurrentBitmap() != null);
        stickerView = editor.findViewById(R.id.editor_sticker_view);
    }

    /** The stored "Recent" stickers' paths, newest first. */
    private static List<String> recent() {
        List<String> paths = new ArrayList<>();
        // AppSettings keeps Recent as a JSON array of DefaultSticker; the array order is kept, so
        // index 0 is the newest sticker.
        for (DefaultSticker sticker : new Gson().fromJson(AppSettings.getInstance().getRecentlyStickerJson(), DefaultSticker[].class)) {
            // Dropping the bundled asset prefix leaves bare names such as sticker_01.png, so the
            // assertions compare file names only.
            paths.add(sticker.getPath().replace("file:///android_asset/sticker/default/", ""));
        }
        return paths;
    }

    @Test
    public void bundledStickerIsAddedAndKeptInRecentUpToSeven() throws Exception {
        editor.findViewById(R.id.tool_sticker).performClick();
        // Gives the panel time to open and lay out its list before items are tapped.
        TestViews.pass(500);
        RecyclerView list = editor.findViewById(R.id.sticker_default_list);
        // No recent yet: the "Circles" title, then its stickers.
        TestViews.tapItem(list, 1);
        // The sticker appears after the tap is processed, so its arrival is awaited rather than
        // asserted at once.
        TestViews.waitFor(() -> stickerView.getStickerCount() == 1);
        assertEquals(Arrays.asList("sticker_01.png"), recent());

        // From now on the list starts with "Recent" and its stickers; the title and the bundled
        // stickers follow them, so bundled sticker n sits at 2n. Each new one comes first in Recent.
        for (int n = 2; n <= 7; n++) {
            // An effectively final copy of n, which the lambda below needs in order to read it.
            final int count = n;
            // Before sticker n is tapped, Recent holds n-1 stickers: the header at 0, the Recent
            // stickers at 1..n-1, the Circles title at n, and bundled sticker n at 2n. For n=2
            // that is header 0, sticker_01 at 1, title at 2, sticker_01 again at 3 and sticker_02
            // at 4.
            TestViews.tapItem(list, 2 * n);
            TestViews.waitFor(() -> stickerView.getStickerCount() == count);
        }
        assertEquals(Arrays.asList("sticker_07.png", "sticker_06.png", "sticker_05.png", "sticker_04.png",
                "sticker_03.png", "sticker_02.png", "sticker_01.png"), recent());

        // An eighth sticker (after the "Squares" title) is refused with the notice.
        TestViews.tapItem(list, 1 + 7 + 1 + 7 + 1);
        TestViews.pass(300);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // The refused tap leaves the count at seven, so seven stickers is the most the view takes.
        assertEquals(7, stickerView.getStickerCount());
        notice.dismiss();

        // With one removed, the eighth is added; Recent keeps seven, dropping the oldest.
        stickerView.removeCurrentSticker();
        // Index 17 = 1+7+1+7+1: the Recent header, its seven stickers, the Circles title, seven
        // Circles stickers and the Squares title. The next row is the first Squares sticker, which
        // later appears in Recent as sticker_08.
        TestViews.tapItem(list, 1 + 7 + 1 + 7 + 1);
        TestViews.waitFor(() -> stickerView.getStickerCount() == 7);
        // Recent is capped at seven: sticker_08 goes to the front and sticker_01, the oldest,
        // falls off the end.
        assertEquals(Arrays.asList("sticker_08.png", "sticker_07.png", "sticker_06.png", "sticker_05.png",
                "sticker_04.png", "sticker_03.png", "sticker_02.png"), recent());
    }

    /**
     * Joins every property that a step of the undo test changes into one string, so a change to
     * any of them shows as a different snapshot. The paint comes from createAttributes, so its
     * values are those the sticker would draw with.
     */
    private static String state(TextSticker s) {
        TextPaint p = s.createAttributes().getTextPaint();
        return s.getText() + s.getCaseMode() + s.getAlignment() + p.isFakeBoldText() + p.getTextSkewX() + p.isUnderlineText()
                + p.getLetterSpacing() + s.getType() + s.getEffect() + p.getShader() + p.getTypeface() + p.getColor() + p.getAlpha()
                + s.getBackgroundColor() + s.getBackgroundAlpha() + s.getStrokeColor() + s.getShadowColor() + s.getShadowAlpha();
    }

    /** Taps the text sticker and enters the text in the dialog that opens, as a user does. */
    private void type(TextSticker sticker, String text) {
        // A touch down and up at the sticker's mapped centre counts as a tap on it, which opens an
        // AlertDialog. The latest dialog is that one: its EditText gets the text and the positive
        // button commits it.
        float[] c = sticker.getMappedCenter();
        TestViews.touch(stickerView, c[0], c[1], c[0], c[1]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TestViews.find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void textStickerEditsAreEachOneUndoStep() throws Exception {
        editor.findViewById(R.id.tool_text).performClick();
        TestViews.pass(500);
        // Opening the text tool adds a text sticker that becomes the current one, showing the hint
        // string until text is typed.
        TextSticker sticker = stickerView.getCurrentTextSticker();
        assertEquals(editor.getString(R.string.sticker_text_hint), sticker.getText());
        // A one-element array, so the lambdas can read the paint that the loop re-creates after
        // each step.
        TextPaint[] paint = new TextPaint[1];
        // states.get(i) is the snapshot after i steps; states.get(0) is the untouched sticker.
        List<String> states = new ArrayList<>();
        states.add(state(sticker));
        List<Object[]> steps = new ArrayList<>();
        // Each step: the tab to open (or 0), the action, and what the sticker shows after it.
        steps.add(new Object[]{0, (Runnable) () -> type(sticker, "Hello world"),
                (BooleanSupplier) () -> sticker.getText().equals("Hello world")});
        // A step whose tab is 0 stays on the page opened by the last tab clicked, so steps must
        // stay in this order.
        steps.add(new Object[]{R.id.tab_four, R.id.styleButton1, (BooleanSupplier) () -> sticker.getCaseMode() == 1});
        steps.add(new Object[]{0, R.id.alignStartButton, (BooleanSupplier) () -> sticker.getAlignment() == Layout.Alignment.ALIGN_NORMAL});
        steps.add(new Object[]{0, R.id.boldButton, (BooleanSupplier) () -> paint[0].isFakeBoldText()});
        // The button labelled italic has the id underlineButton, and the other way round.
        steps.add(new Object[]{0, R.id.underlineButton, (BooleanSupplier) () -> paint[0].getTextSkewX() == -0.25f});
        steps.add(new Object[]{0, R.id.italicButton, (BooleanSupplier) () -> paint[0].isUnderlineText()});
        // Halfway along the seek bar gives letter spacing above 40. The paint takes the sticker's
        // value divided by 100, so a value of 50 would give 0.5.
        steps.add(new Object[]{0, (Runnable) () -> TestViews.slide(editor.findViewById(R.id.strokeWidthSeekBar), 0.5f),
                (BooleanSupplier) () -> paint[0].getLetterSpacing() == sticker.getLetterSpacing() / 100f && sticker.getLetterSpacing() > 40});
        steps.add(new Object[]{R.id.tab_one, (Runnable) () -> TestViews.tapItem(editor.findViewById(R.id.frame_list), 1),
                (BooleanSupplier) () -> sticker.getType() == DrawableIds.text_bg_1});
        steps.add(new Object[]{R.id.tab_two, (Runnable) () -> TestViews.tapItem(editor.findViewById(R.id.style_recycler), 1),
                (BooleanSupplier) () -> sticker.getEffect() == 1 && paint[0].getShader() != null});
        steps.add(new Object[]{0, (Runnable) () -> TestViews.tapItem(editor.findViewById(R.id.font_recycler), 1),
                (BooleanSupplier) () -> sticker.getTypefaceStyle() == 1 && paint[0].getTypeface() != null});
        // Colour page: the text colour (which drops the fill), then background, stroke and shadow.
        steps.add(new Object[]{R.id.tab_three, (Runnable) () -> TestViews.tapItem(editor.findViewById(R.id.color_recycler), 4),
                (BooleanSupplier) () -> paint[0].getColor() == 0xFFF44336 && paint[0].getShader() == null});
        // The sticker keeps alpha as a percentage and the paint keeps it as 0–255. At 50 the paint
        // gets 50*255/100 = 127 by integer division.
        steps.add(new Object[]{0, (Runnable) () -> TestViews.slide(editor.findViewById(R.id.progress_seek_bar), 0.5f),
                (BooleanSupplier) () -> sticker.getAlpha() > 40 && sticker.getAlpha() < 60 && paint[0].getAlpha() == sticker.getAlpha() * 255 / 100});
        steps.add(new Object[]{R.id.tab_spacing, (Runnable) () -> TestViews.tapItem(editor.findViewById(R.id.color_recycler), 2),
                (BooleanSupplier) () -> sticker.getBackgroundColor() == 0xFF000000 && sticker.getBackgroundAlpha() == 100});
        steps.add(new Object[]{R.id.tab_border, (Runnable) () -> TestViews.tapItem(editor.findViewById(R.id.color_recycler), 3),
                (BooleanSupplier) () -> sticker.getStrokeColor() == 0xFF9E9E9E});
        steps.add(new Object[]{R.id.tab_shadow, (Runnable) () -> TestViews.tapItem(editor.findViewById(R.id.color_recycler), 5),
                (BooleanSupplier) () -> sticker.getShadowColor() == 0xFFE91E63 && sticker.getShadowAlpha() == 100});
        // A non-zero step[0] is a tab clicked first, with 300 ms for the page to show. An Integer
        // step[1] is a button id to click; anything else is a Runnable to run.
        for (Object[] step : steps) {
            if ((Integer) step[0] != 0) {
                editor.findViewById((Integer) step[0]).performClick();
                TestViews.pass(300);
            }
            if (step[1] instanceof Integer) {
                editor.findViewById((Integer) step[1]).performClick();
            } else {
                ((Runnable) step[1]).run();
            }
            TestViews.pass(100);
            // Re-created after each step, so the checks read the sticker's current attributes and
            // not an object from an earlier step.
            paint[0] = sticker.createAttributes().getTextPaint();
            // states.size() is still the count before this step's snapshot is added, so it names
            // the step 1-based.
            assertTrue("step " + states.size(), ((BooleanSupplier) step[2]).getAsBoolean());
            // Every step must change the snapshot; otherwise the undo and redo walks below could
            // not tell that step from the one before.
            assertNotEquals(states.get(states.size() - 1), state(sticker));
            states.add(state(sticker));
        }
        // Undo walks back through every state, redo forward again.
        for (int i = states.size() - 2; i >= 0; i--) {
            // Starts at size-2, since the last snapshot is the current state. Each undo must land
            // exactly on the previous snapshot, ending at states.get(0).
            editor.findViewById(R.id.editor_undo).performClick();
            assertEquals("undo to " + i, states.get(i), state(sticker));
        }
        for (int i = 1; i < states.size(); i++) {
            // Redo must replay to each later snapshot in turn, so the undo walk left the history
            // intact.
            editor.findViewById(R.id.editor_redo).performClick();
            assertEquals("redo to " + i, states.get(i), state(sticker));
        }
    }

    /** Text too long for a framed background shrinks to the smallest size, then is cut with an ellipsis. */
    @Test
    public void longTextOnAFrameShrinksThenIsCut() throws Exception {
        editor.findViewById(R.id.tool_text).performClick();
        TestViews.pass(500);
        TextSticker sticker = stickerView.getCurrentTextSticker();
        editor.findViewById(R.id.tab_one).performClick();
        TestViews.pass(300);
        // Item 1 of frame_list is the framed background that the shrink-and-cut rule applies to.
        TestViews.tapItem(editor.findViewById(R.id.frame_list), 1);
        TestViews.pass(100);
        // Sixty copies of "Hello world" joined by spaces make 11*60 + 59 = 719 characters.
        type(sticker, String.join(" ", Collections.nCopies(60, "Hello world")));
        TestViews.pass(100);
        // The cut text ends with the single ellipsis character U+2026; the full text is the
        // assertion message if it does not.
        assertTrue(sticker.getText(), sticker.getText().endsWith("\u2026"));
        // The smallest size is 12 dp, so 12 times the display density in pixels, within half a
        // pixel; at density 1 that is 12 px.
        assertEquals(12 * editor.getResources().getDisplayMetrics().density, sticker.createAttributes().getTextPaint().getTextSize(), 0.5f);
    }
}
