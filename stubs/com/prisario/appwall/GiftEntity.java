// Stand-in for the maker's app wall gift entry (com.prisario.appwall). The stand-in wall holds
// none, so no instance is ever made.
package com.prisario.appwall;

public class GiftEntity {

    private String appKey;
    private String packageName;
    private String iconPath;
    private boolean installed;
    private boolean enabled;

    public String getAppKey() {
        return appKey;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
