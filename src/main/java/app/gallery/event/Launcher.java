/*
 * Stateless class whose instances come only from `create`, since the constructor is private.
 */
package app.gallery.event;

public class Launcher {
    private Launcher() {}

    public static Launcher create() {
        return new Launcher();
    }
}
