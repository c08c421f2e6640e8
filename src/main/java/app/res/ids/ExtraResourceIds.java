package app.res.ids;

/**
 * Assigned in the static block, so not a compile-time constant.
 */
public final class ExtraResourceIds {

    public static final int resourceId;

    static {
        resourceId = 2131427337;
    }

}
