/*
 * Stateless class whose instances come only from `create`, since the constructor is private.
 */
package app.gallery.event;

public class Builder {
    private Builder() {}

    public static Builder create() {
        return new Builder();
    }
}
