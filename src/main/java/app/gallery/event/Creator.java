/*
 * Stateless class whose instances come only from `create`, since the constructor is private.
 */
package app.gallery.event;

public class Creator {
    private Creator() {}

    public static Creator create() {
        return new Creator();
    }
}
