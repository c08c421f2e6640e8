/*
 * Holds shared type numbers, default counts and flags as mutable public statics. AppPreferences
 * reads TYPE_SECOND as its default private sort type.
 */
package app.core;

public class DefaultValues {
    public static int TYPE_FIRST = 1;// 类型1
    public static int TYPE_SECOND = 2;// 类型2
    public static int DEFAULT_TRASH_DAYS = 30;
    public static int TYPE_THIRD = 3;// 类型3
    public static int DEFAULT_AUTO_SLIDE_SECONDS = 8;
    public static boolean FLAG_ONE = false;//标记1
    public static boolean FLAG_TWO = false;//标记2
    public static boolean FLAG_THREE = false;//标记3
    public static boolean FLAG_FOUR = false;//标记4
    public static boolean FLAG_FIVE = false;//标记5

}
