/*
 * A class with no fields and one public constructor that takes three booleans and has an empty
 * body.
 */
package app.gallery.event;

public class Flags {
    public Flags(boolean active, boolean enabled, boolean visible) {}
}
