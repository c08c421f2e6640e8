/*
 * Empty class; an instance carries nothing beyond its type.
 */
package app.gallery.event;

public class Payload {
}
