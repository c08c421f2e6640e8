/*
 * Stateless class whose instances come only from `create`, since the constructor is private.
 */
package app.gallery.event;

public class Provider {
    private Provider() {}

    public static Provider create() {
        return new Provider();
    }
}
