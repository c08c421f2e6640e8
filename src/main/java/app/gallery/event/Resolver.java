/*
 * Stateless class whose instances come only from `create`, since the constructor is private.
 */
package app.gallery.event;

public class Resolver {
    private Resolver() {}

    public static Resolver create() {
        return new Resolver();
    }
}
