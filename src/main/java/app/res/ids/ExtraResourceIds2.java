/*
 * Holds a single int constant that other classes read by name.
 */
package app.res.ids;

public final class ExtraResourceIds2
{
  public static final int resourceId = 2131886308;
}
