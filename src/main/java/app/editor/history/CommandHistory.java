package app.editor.history;

import java.util.ArrayList;
import java.util.List;

/**
 * The undo and redo stacks of the text sticker edits. A new step drops the steps that were undone.
 */
public class CommandHistory {
    private static final CommandHistory INSTANCE = new CommandHistory();

    private final List<EditSnapshot> undoList = new ArrayList<>();
    private final List<EditSnapshot> redoList = new ArrayList<>();

    public static CommandHistory getInstance() {
        return INSTANCE;
    }

    public void addRecord(EditSnapshot snapshot) {
        undoList.add(snapshot);
        redoList.clear();
    }

    /**
     * Returns false when there is nothing to undo.
     */
    public boolean undo() {
        if (undoList.isEmpty()) {
            return false;
        }
        EditSnapshot snapshot = undoList.remove(undoList.size() - 1);
        snapshot.undo();
        redoList.add(snapshot);
        return true;
    }

    public boolean redo() {
        if (redoList.isEmpty()) {
            return false;
        }
        EditSnapshot snapshot = redoList.remove(redoList.size() - 1);
        snapshot.redo();
        undoList.add(snapshot);
        return true;
    }

    public void clear() {
        undoList.clear();
        redoList.clear();
    }
}
