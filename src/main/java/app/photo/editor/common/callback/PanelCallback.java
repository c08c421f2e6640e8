package app.photo.editor.common.callback;

/**
 * A popup panel shown by PanelContainer. apply() runs when the panel is dismissed.
 */
public interface PanelCallback {
    void apply();
}
