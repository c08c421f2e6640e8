/*
 * Publishes two literal int ids as blank static finals, each set once at class initialization.
 */
package app.res.ids;

public final class PairResourceIds {

    public static final int resourceIdA;
    public static final int resourceIdB;

    static {
        resourceIdA = 2131623936;
        resourceIdB = 2131623945;
    }

}
