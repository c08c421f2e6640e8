// Stand-in for the maker's app wall configuration (com.prisario.appwall). Nothing is loaded.
package com.prisario.appwall;

public class AppWallConfig {

    public void setAutoLoad(boolean autoLoad) {
    }
}
