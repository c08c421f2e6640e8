// Stand-in for the maker's privacy-policy library (com.prisario.privacy): what the policy screen
// shows. The policy text is read from the asset file only; the online copy at the url is not fetched.
package com.prisario.privacy;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class PrivacyPolicyParams {

    private String assetFileName;
    private String url;
    private Drawable background;
    private boolean lightStatusBar;
    private int textColor = Color.BLACK;
    private String title;

    public String getAssetFileName() {
        return assetFileName;
    }

    public void setAssetFileName(String assetFileName) {
        this.assetFileName = assetFileName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public boolean isLightStatusBar() {
        return lightStatusBar;
    }

    public void setLightStatusBar(boolean lightStatusBar) {
        this.lightStatusBar = lightStatusBar;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
