/*
 * An empty event class; only its type carries meaning.
 */
package app.gallery.event;

public class ColumnsChangeEvent {
}
