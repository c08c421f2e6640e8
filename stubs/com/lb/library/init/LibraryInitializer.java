// Stand-in for the maker's utility library (com.lb.library.init). The stand-in's helpers need no
// start-up work (AppHolder.init registers what they use), so initialize() does nothing.
package com.lb.library.init;

public class LibraryInitializer {

    public static void initialize() {
    }
}
