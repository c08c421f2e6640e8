/*
 * Stateless class whose instances come only from `create`, since the constructor is private.
 */
package app.gallery.event;

public class Loader {
    private Loader() {}

    public static Loader create() {
        return new Loader();
    }
}
