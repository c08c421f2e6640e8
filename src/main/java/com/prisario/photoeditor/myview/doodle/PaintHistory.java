package com.prisario.photoeditor.myview.doodle;

/**
 * Turns finger moves, in view coordinates, into strokes on the picture and hands each finished
 * stroke to the view's undo history.
 */
public class PaintHistory {

    private final EditorView view;
    private final Runnable strokeListener;
    private StrokeItem stroke;

    /**
     * strokeListener, when not null, runs after each finished stroke.
     */
    public PaintHistory(EditorView view, Runnable strokeListener) {
        this.view = view;
        this.strokeListener = strokeListener;
    }

    void onStrokeStart(float x, float y) {
        stroke = new StrokeItem(view, view.getTool().copy(), view.getDrawMode(), view.getPaintBrush().copy(),
                view.getSize(), view.toBitmapX(x), view.toBitmapY(y));
        view.setCurrentItem(stroke);
    }

    void onStrokeMove(float x, float y) {
        if (stroke != null) {
            stroke.lineTo(view.toBitmapX(x), view.toBitmapY(y));
        }
    }

    void onStrokeEnd() {
        if (stroke == null) {
            return;
        }
        view.setCurrentItem(null);
        view.addItem(stroke);
        stroke = null;
        if (strokeListener != null) {
            strokeListener.run();
        }
    }

    void onStrokeCancel() {
        stroke = null;
        view.setCurrentItem(null);
    }
}
