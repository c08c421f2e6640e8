/*
 * Builds an editing panel for the sticker view's current text sticker, with four case-mode
 * buttons, three alignment buttons, four style toggles and four seek bars. syncControls copies the
 * sticker's state into the controls. The click and seek-bar listeners write control changes back
 * to the sticker, then relayout and redraw it. When recordHistory is set, each change is wrapped
 * in an EditSnapshot whose before and after states are pushed to the CommandHistory singleton. The
 * activeCommand field carries that snapshot from a seek bar's touch start to its stop.
 */
package app.editor.sticker.panel;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.res.ids.ColorIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.editor.history.CommandHistory;
import app.editor.history.EditSnapshot;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.prisario.photoeditor.myview.sticker.TextSticker;
import com.lb.library.ColorUtil;

public class TextStickerPanel extends BasePage implements View.OnClickListener {

    /**
     * Each styleButtonN selects case mode N, and syncControls marks at most one of the four as
     * selected.
     */
    private ImageView styleButton0;
    private ImageView styleButton1;
    private ImageView styleButton3;
    private ImageView styleButton2;

    /**
     * Fixed at construction; when false, edits apply directly and nothing is pushed to
     * CommandHistory.
     */
    private boolean recordHistory;
    private StickerView stickerView;
    /**
     * Snapshot in progress, shared by all four seek bars and runWithHistory; it is non-null only
     * between recordBefore and the push, and is reset to null afterwards.
     */
    private EditSnapshot activeCommand;


    private ImageView alignStartButton;
    private ImageView alignCenterButton;
    private ImageView alignEndButton;
    /**
     * By the code, italicButton shows and toggles the sticker's underline flag, and
     * underlineButton shows and toggles its italic flag.
     */
    private ImageView italicButton;
    private ImageView regularButton;
    private ImageView boldButton;
    private ImageView underlineButton;
    /**
     * sizeSeekBar drives shadow offset, letterSpacingSeekBar drives shadow radius,
     * strokeWidthSeekBar drives letter spacing and alphaSeekBar drives line spacing; each TextView
     * below echoes its bar's progress.
     */
    private SeekBar sizeSeekBar;
    private SeekBar letterSpacingSeekBar;
    private SeekBar strokeWidthSeekBar;
    private SeekBar alphaSeekBar;
    private TextView sizeText;
    private TextView letterSpacingText;
    private TextView strokeWidthText;
    private TextView alphaText;

    /**
     * Order matters: bindViews creates the views that syncControls dereferences, so calling
     * syncControls first would throw a NullPointerException.
     */
    public TextStickerPanel(BaseActivity activity, StickerView stickerView, boolean recordHistory) {
        super(activity);
        this.stickerView = stickerView;
        this.recordHistory = recordHistory;
        bindViews();
        syncControls();
    }

    /**
     * Makes the controls mirror the current text sticker; with no current sticker it returns and
     * leaves every control as it was.
     */
    private void syncControls() {
        if (stickerView.getCurrentTextSticker() == null) {
            return;
        }
        TextSticker textSticker = stickerView.getCurrentTextSticker();
        // Only one of four modes can be selected at a time, so mode 2 selects just styleButton2. A
        // mode outside 0 to 3 matches no branch and leaves the four buttons with their previous
        // selection.
        int caseMode = textSticker.getCaseMode();
        if (caseMode == 0) {
            styleButton0.setSelected(true);
            styleButton1.setSelected(false);
            styleButton3.setSelected(false);
            styleButton2.setSelected(false);
        } else if (caseMode == 1) {
            styleButton0.setSelected(false);
            styleButton1.setSelected(true);
            styleButton3.setSelected(false);
            styleButton2.setSelected(false);
        } else if (caseMode == 3) {
            styleButton0.setSelected(false);
            styleButton1.setSelected(false);
            styleButton3.setSelected(true);
            styleButton2.setSelected(false);
        } else if (caseMode == 2) {
            styleButton0.setSelected(false);
            styleButton1.setSelected(false);
            styleButton3.setSelected(false);
            styleButton2.setSelected(true);
        }
        // Uses the same one-of-three pattern; an alignment other than the three handled values
        // leaves the buttons unchanged.
        Layout.Alignment alignment = textSticker.getAlignment();
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            alignStartButton.setSelected(true);
            alignCenterButton.setSelected(false);
            alignEndButton.setSelected(false);
        } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
            alignStartButton.setSelected(false);
            alignCenterButton.setSelected(true);
            alignEndButton.setSelected(false);
        } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            alignStartButton.setSelected(false);
            alignCenterButton.setSelected(false);
            alignEndButton.setSelected(true);
        }
        // regularButton is derived rather than stored: with bold false and italic true it is
        // unselected, and it is selected only when both flags are false.
        italicButton.setSelected(textSticker.isUnderline());
        regularButton.setSelected(!textSticker.isBold() && !textSticker.isItalic());
        boldButton.setSelected(textSticker.isBold());
        underlineButton.setSelected(textSticker.isItalic());
        // SeekBar.setProgress clamps to the bar's range and, when the value changes, calls
        // onProgressChanged with fromUser false. The listeners below ignore fromUser, so syncing
        // also writes the clamped value back to the sticker and relayouts it.
        sizeSeekBar.setProgress(textSticker.getShadowOffset());
        sizeText.setText("" + textSticker.getShadowOffset());
        letterSpacingSeekBar.setProgress(textSticker.getShadowRadius());
        letterSpacingText.setText("" + textSticker.getShadowRadius());
        strokeWidthSeekBar.setProgress(textSticker.getLetterSpacing());
        strokeWidthText.setText("" + textSticker.getLetterSpacing());
        alphaSeekBar.setProgress(textSticker.getLineSpacing());
        alphaText.setText("" + textSticker.getLineSpacing());
    }

    private void bindViews() {
        // Inflated with a null parent, so the panel is not placed in any container here; the
        // result goes into the view field inherited from BasePage.
        view = activity.getLayoutInflater().inflate(LayoutIds.textStickerPanel, null);
        styleButton0 = view.findViewById(ResourceIds.styleButton0);
        styleButton1 = view.findViewById(ResourceIds.styleButton1);
        styleButton3 = view.findViewById(ResourceIds.styleButton3);
        styleButton2 = view.findViewById(ResourceIds.styleButton2);
        // All eleven buttons share this panel's onClick, which dispatches by view id.
        styleButton0.setOnClickListener(this);
        styleButton1.setOnClickListener(this);
        styleButton3.setOnClickListener(this);
        styleButton2.setOnClickListener(this);

        alignStartButton = view.findViewById(ResourceIds.alignStartButton);
        alignCenterButton = view.findViewById(ResourceIds.alignCenterButton);
        alignEndButton = view.findViewById(ResourceIds.alignEndButton);
        alignStartButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        alignEndButton.setOnClickListener(this);

        italicButton = view.findViewById(ResourceIds.italicButton);
        regularButton = view.findViewById(ResourceIds.regularButton);
        boldButton = view.findViewById(ResourceIds.boldButton);
        underlineButton = view.findViewById(ResourceIds.underlineButton);
        italicButton.setOnClickListener(this);
        regularButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);

        sizeSeekBar = view.findViewById(ResourceIds.sizeSeekBar);
        letterSpacingSeekBar = view.findViewById(ResourceIds.letterSpacingSeekBar);
        strokeWidthSeekBar = view.findViewById(ResourceIds.strokeWidthSeekBar);
        alphaSeekBar = view.findViewById(ResourceIds.alphaSeekBar);

        sizeText = view.findViewById(ResourceIds.sizeText);
        letterSpacingText = view.findViewById(ResourceIds.letterSpacingText);
        strokeWidthText = view.findViewById(ResourceIds.strokeWidthText);
        alphaText = view.findViewById(ResourceIds.alphaText);

        // Every bar listener follows one protocol. onProgressChanged applies the value live,
        // onStartTrackingTouch snapshots the sticker before the drag, and onStopTrackingTouch
        // snapshots it after and pushes one command, so a whole drag undoes as a single step.
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getCurrentTextSticker() != null) {
                    TextSticker textSticker = stickerView.getCurrentTextSticker();
                    // A new offset changes the text's geometry, so layoutText runs before
                    // invalidate redraws with the new layout.
                    textSticker.setShadowOffset(progress);
                    textSticker.layoutText();
                    stickerView.invalidate();
                }
                // The label updates even when there is no current sticker to edit.
                sizeText.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Only drags that begin while a text sticker is current are recorded.
                if (recordHistory && stickerView.getCurrentTextSticker() != null) {
                    activeCommand = new EditSnapshot(stickerView.getCurrentTextSticker());
                    activeCommand.recordBefore();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The activeCommand check skips a stop whose start was not recorded, for example
                // when a sticker became current only mid-drag.
                if (recordHistory && stickerView.getCurrentTextSticker() != null && activeCommand != null) {
                    activeCommand.recordAfter();
                    CommandHistory.getInstance().addRecord(activeCommand);
                    // Cleared so the next drag or click starts a fresh snapshot.
                    activeCommand = null;
                }
            }
        });
        letterSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getCurrentTextSticker() != null) {
                    TextSticker textSticker = stickerView.getCurrentTextSticker();
                    // The shadow radius change only redraws; unlike the other three bars, no
                    // layoutText call is made.
                    textSticker.setShadowRadius(progress);
                    stickerView.invalidate();
                }
                letterSpacingText.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentTextSticker() != null) {
                    activeCommand = new EditSnapshot(stickerView.getCurrentTextSticker());
                    activeCommand.recordBefore();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentTextSticker() != null && activeCommand != null) {
                    activeCommand.recordAfter();
                    CommandHistory.getInstance().addRecord(activeCommand);
                    activeCommand = null;
                }
            }
        });
        strokeWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getCurrentTextSticker() != null) {
                    TextSticker textSticker = stickerView.getCurrentTextSticker();
                    // Letter spacing changes line widths, so the text is laid out again before
                    // redrawing.
                    textSticker.setLetterSpacing(progress);
                    textSticker.layoutText();
                    stickerView.invalidate();
                }
                strokeWidthText.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentTextSticker() != null) {
                    activeCommand = new EditSnapshot(stickerView.getCurrentTextSticker());
                    activeCommand.recordBefore();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentTextSticker() != null && activeCommand != null) {
                    activeCommand.recordAfter();
                    CommandHistory.getInstance().addRecord(activeCommand);
                    activeCommand = null;
                }
            }
        });
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getCurrentTextSticker() != null) {
                    TextSticker textSticker = stickerView.getCurrentTextSticker();
                    // Line spacing changes the text's height, so it also relayouts before
                    // invalidate.
                    textSticker.setLineSpacing(progress);
                    textSticker.layoutText();
                    stickerView.invalidate();
                }
                alphaText.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentTextSticker() != null) {
                    activeCommand = new EditSnapshot(stickerView.getCurrentTextSticker());
                    activeCommand.recordBefore();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentTextSticker() != null && activeCommand != null) {
                    activeCommand.recordAfter();
                    CommandHistory.getInstance().addRecord(activeCommand);
                    activeCommand = null;
                }
            }
        });
        // One color state list, built from white and the iconTint color, is shared by all eleven
        // image buttons whose selected flags syncControls sets.
        ColorStateList colorStateList = ColorUtil.createColorStateList(Color.WHITE, androidx.core.content.ContextCompat.getColor(activity, ColorIds.iconTint));
        androidx.core.widget.ImageViewCompat.setImageTintList(styleButton0, colorStateList);
        androidx.core.widget.ImageViewCompat.setImageTintList(styleButton1, colorStateList);
        androidx.core.widget.ImageViewCompat.setImageTintList(styleButton3, colorStateList);
        androidx.core.widget.ImageViewCompat.setImageTintList(styleButton2, colorStateList);
        androidx.core.widget.ImageViewCompat.setImageTintList(alignStartButton, colorStateList);
        androidx.core.widget.ImageViewCompat.setImageTintList(alignCenterButton, colorStateList);
        androidx.core.widget.ImageViewCompat.setImageTintList(alignEndButton, colorStateList);
        androidx.core.widget.ImageViewCompat.setImageTintList(italicButton, colorStateList);
        androidx.core.widget.ImageViewCompat.setImageTintList(regularButton, colorStateList);
        androidx.core.widget.ImageViewCompat.setImageTintList(boldButton, colorStateList);
        androidx.core.widget.ImageViewCompat.setImageTintList(underlineButton, colorStateList);
    }

    @Override
    public void attach(ViewGroup container) {
        super.attach(container);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * Public hook that lets callers resync the controls after the sticker changes outside this
     * panel.
     */
    public void refresh() {
        syncControls();
    }

    // Runs the change; when history is enabled, wraps it in a snapshot that is pushed as an undoable command.
    public void runWithHistory(final TextSticker textSticker, Runnable task) {
        // Without history the task still runs and the view is redrawn, but nothing is recorded.
        if (!recordHistory) {
            task.run();
            stickerView.invalidate();
        } else {
            // The snapshot is taken from the textSticker argument, not re-read from stickerView.
            // recordBefore must precede the task and recordAfter must follow it, or the command
            // would capture identical states.
            activeCommand = new EditSnapshot(textSticker);
            activeCommand.recordBefore();
            task.run();
            stickerView.invalidate();
            activeCommand.recordAfter();
            CommandHistory.getInstance().addRecord(activeCommand);
            activeCommand = null;
        }
        // Runs in both branches so derived selections refresh; for example, turning bold on clears
        // regularButton's selection.
        syncControls();
    }

    @Override
    public void onClick(View v) {
        // With no current sticker every click is ignored; otherwise the sticker is read once and
        // captured by whichever Runnable is built.
        if (stickerView.getCurrentTextSticker() == null) {
            return;
        }
        Runnable runnable = null;
        final TextSticker textSticker = stickerView.getCurrentTextSticker();
        if (v.getId() == ResourceIds.styleButton0) {
            // Re-clicking the already selected case or alignment button returns early, so no no-op
            // command enters history.
            if (styleButton0.isSelected()) {
                return;
            }
            runnable = new Runnable() {
                public void run() {
                    // Case mode changes the rendered text, so the relayout happens inside the
                    // task, between the before and after snapshots.
                    textSticker.setCaseMode(0);
                    textSticker.layoutText();
                }
            };
        } else if (v.getId() == ResourceIds.styleButton1) {
            if (styleButton1.isSelected()) {
                return;
            }
            runnable = new Runnable() {
                public void run() {
                    textSticker.setCaseMode(1);
                    textSticker.layoutText();
                }
            };
        } else if (v.getId() == ResourceIds.styleButton3) {
            if (styleButton3.isSelected()) {
                return;
            }
            runnable = new Runnable() {
                public void run() {
                    textSticker.setCaseMode(3);
                    textSticker.layoutText();
                }
            };
        } else if (v.getId() == ResourceIds.styleButton2) {
            if (styleButton2.isSelected()) {
                return;
            }
            runnable = new Runnable() {
                public void run() {
                    textSticker.setCaseMode(2);
                    textSticker.layoutText();
                }
            };
        } else if (v.getId() == ResourceIds.alignStartButton) {
            if (alignStartButton.isSelected()) {
                return;
            }
            runnable = new Runnable() {
                public void run() {
                    textSticker.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                    textSticker.layoutText();
                }
            };
        } else if (v.getId() == ResourceIds.alignCenterButton) {
            if (alignCenterButton.isSelected()) {
                return;
            }
            runnable = new Runnable() {
                public void run() {
                    textSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    textSticker.layoutText();
                }
            };
        } else if (v.getId() == ResourceIds.alignEndButton) {
            if (alignEndButton.isSelected()) {
                return;
            }
            runnable = new Runnable() {
                public void run() {
                    textSticker.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                    textSticker.layoutText();
                }
            };
        } else if (v.getId() == ResourceIds.italicButton) {
            // Toggle buttons have no early return, so each click flips a flag and always records a
            // command; by the code, this one flips underline.
            runnable = new Runnable() {
                public void run() {
                    textSticker.setUnderline(!textSticker.isUnderline());
                }
            };
        } else if (v.getId() == ResourceIds.regularButton) {
            // Clears both bold and italic; clicking it when the text is already regular still
            // records a command whose before and after states match.
            runnable = new Runnable() {
                public void run() {
                    textSticker.setBold(false);
                    textSticker.setItalic(false);
                }
            };
        } else if (v.getId() == ResourceIds.boldButton) {
            runnable = new Runnable() {
                public void run() {
                    // The style toggles call no layoutText; runWithHistory only invalidates after
                    // them.
                    textSticker.setBold(!textSticker.isBold());
                }
            };
        } else if (v.getId() == ResourceIds.underlineButton) {
            runnable = new Runnable() {
                public void run() {
                    // Flips the italic flag.
                    textSticker.setItalic(!textSticker.isItalic());
                }
            };
        }
        // A view id that matches no branch leaves runnable null, so nothing runs and nothing is
        // recorded.
        if (runnable != null) {
            runWithHistory(textSticker, runnable);
        }
    }
}
