/*
 * Holds the text source and display flags of one popup row; static factories set the flags that
 * have no setter.
 */
package app.gallery.menu;

public class PopupItem {
    public static PopupItem ofRes(int titleRes) {
        return of(titleRes, null);
    }

    /**
     * When title is non-null and non-empty, BaseListPopupWindow shows it and titleRes serves only
     * as an id the listener can match on.
     */
    public static PopupItem of(int titleRes, String title) {
        PopupItem item = new PopupItem();
        item.titleRes = titleRes;
        item.title = title;
        return item;
    }

    public static PopupItem ofSelectedRes(int titleRes) {
        return ofSelected(titleRes, null);
    }

    public static PopupItem ofSelected(int titleRes, String title) {
        PopupItem item = of(titleRes, title);
        item.selected = true;
        return item;
    }

    public static PopupItem ofArrow(int titleRes) {
        PopupItem item = ofRes(titleRes);
        item.hasArrow = true;
        return item;
    }


    /**
     * A string resource id, or any caller-chosen number when title is given.
     */
    private int titleRes;
    private String title;
    private boolean selected;
    /**
     * Items start enabled; setEnabled is the only way to change a flag after creation.
     */
    private boolean enabled = true;
    private boolean hasArrow;
    private boolean isSection;

    public String getTitle() {
        return title;
    }

    public int getId() {
        return titleRes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean hasArrow() {
        return hasArrow;
    }

    public boolean isSection() {
        return isSection;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
