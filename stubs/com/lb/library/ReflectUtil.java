// Stand-in for the maker's utility library (com.lb.library): class checks by name.
package com.lb.library;

public class ReflectUtil {

    /**
     * False when the class can't be found.
     */
    public static boolean isSubclassOf(String className, Class<?> superClass) {
        try {
            Class<?> clazz = Class.forName(className, false, superClass.getClassLoader());
            return superClass.isAssignableFrom(clazz);
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
