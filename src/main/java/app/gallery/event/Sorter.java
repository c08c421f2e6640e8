/*
 * Stateless class whose instances come only from `create`, since the constructor is private.
 */
package app.gallery.event;

public class Sorter {
    private Sorter() {}

    public static Sorter create() {
        return new Sorter();
    }
}
