/*
 * Wraps one int in a public final field; instances come only from `of`.
 */
package app.gallery.event;

public class IndexHolder {
    public final int value;

    private IndexHolder(int value) {
        this.value = value;
    }

    public static IndexHolder of(int value) {
        return new IndexHolder(value);
    }
}
