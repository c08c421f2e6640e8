package app.editor.gl.category;

/**
 * A filter pack as the category strip shows it: thumbnail, name, label colour, and the prefix its
 * items are numbered with (for example "CL-01").
 */
public class EffectCategory {
    private final int thumbRes;
    private final int name;
    private final int color;
    private final String prefix;

    public EffectCategory(int thumbRes, int name, int color, String prefix) {
        this.thumbRes = thumbRes;
        this.name = name;
        this.color = color;
        this.prefix = prefix;
    }

    public int getThumbRes() {
        return thumbRes;
    }

    public int getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public String getPrefix() {
        return prefix;
    }
}
