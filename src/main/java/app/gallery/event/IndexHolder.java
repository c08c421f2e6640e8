package app.gallery.event;

public class IndexHolder {
    public final int value;

    private IndexHolder(int i) {
        this.value = i;
    }

    public static IndexHolder of(int i) {
        return new IndexHolder(i);
    }
}
