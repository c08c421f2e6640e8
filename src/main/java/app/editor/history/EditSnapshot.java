package app.editor.history;

import com.prisario.photoeditor.myview.sticker.TextSticker;

import app.editor.core.model.sticker.text.TextAttributes;

/**
 * One undo step of a text sticker: its style before and after a change.
 */
public class EditSnapshot {
    private final TextSticker sticker;
    private TextAttributes before;
    private TextAttributes after;

    public EditSnapshot(TextSticker sticker) {
        this.sticker = sticker;
    }

    public void recordBefore() {
        before = sticker.createAttributes();
    }

    public void recordAfter() {
        after = sticker.createAttributes();
    }

    public void undo() {
        sticker.applyAttributes(before);
    }

    public void redo() {
        sticker.applyAttributes(after);
    }
}
