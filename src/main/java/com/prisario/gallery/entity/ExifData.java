/*
 * Reads some EXIF camera attributes from an image file into raw strings and turns them into
 * display text on demand. fromPath fills the fields once through Android's ExifInterface. Each
 * getter then formats its field, and returns null whenever the tag was absent or never read. The
 * flash and white balance getters need a Context only to look up localized strings from the app's
 * resources.
 */
package com.prisario.gallery.entity;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;

import photo.view.hd.gallery.R;

public class ExifData {
    /**
     * Every field holds the attribute string exactly as ExifInterface returns it, or null when the
     * tag is missing.
     */
    private String exposureTime;
    private String fNumber;
    private String iso;
    private String focalLength;
    private String whiteBalance;
    private String flash;
    private String xResolution;
    private String yResolution;
    private String resolutionUnit;

    /**
     * Never returns null. If the file cannot be opened, the IOException is printed and an ExifData
     * with all fields null comes back, so every getter then returns null.
     */
    public static ExifData fromPath(String path) {
        ExifData exifData = new ExifData();
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            exifData.setFocalLength(exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
            exifData.setFNumber(exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER));
            exifData.setIso(exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
            exifData.setWhiteBalance(exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
            exifData.setFlash(exifInterface.getAttribute(ExifInterface.TAG_FLASH));
            exifData.setExposureTime(exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
            // Resolution tags are read only on API 24 and later. Below that they stay null and
            // getResolution returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                exifData.setResolutionUnit(exifInterface.getAttribute(ExifInterface.TAG_RESOLUTION_UNIT));
                exifData.setXResolution(exifInterface.getAttribute(ExifInterface.TAG_X_RESOLUTION));
                exifData.setYResolution(exifInterface.getAttribute(ExifInterface.TAG_Y_RESOLUTION));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exifData;
    }

    /**
     * Unlike the other getters, the F-number is passed through as is, without units or parsing.
     */
    public String getAperture() {
        return fNumber;
    }

    /**
     * exposureTime holds seconds as a decimal string. Times are shown as a reciprocal: "0.008"
     * gives "1/125 s". Times whose reciprocal rounds to 1 or less are shown as is: "2" gives "2 s".
     */
    public String getExposureTime() {
        if (exposureTime == null) {
            return exposureTime;
        } else {
            float seconds = Float.parseFloat(exposureTime);
            // Worked cases: "0.5" gives 1/0.5 = 2, so "1/2 s"; "0.8" gives 1.25, which rounds to
            // 1, so the raw "0.8 s" is kept. Text that is not a number makes parseFloat throw
            // NumberFormatException.
            if (Math.round(1 / seconds) <= 1) {
                return exposureTime + " s";
            }
            return "1/" + Math.round(1 / seconds) + " s";
        }
    }

    public String getFlash(Context context) {
        if (flash == null) {
            return flash;
        } else {
            int flashCode = Integer.parseInt(flash);
           // Only the codes 0x01, 0x09 and 0x19 select the on string. Every other integer selects
           // off, and a non-integer value makes parseInt throw.
           return context.getResources().getString(flashCode == 0x09 || flashCode == 0x01 || flashCode == 0x19 ?
                    R.string.detail_flash_on : R.string.detail_flash_off);
        }
    }

    public String getFocalLength() {
        if (focalLength == null) {
            return focalLength;
        } else {
            // The tag is a rational "numerator/denominator"; for example "4500/1000" parses to 4.5
            // and gives "4.5mm". The value must contain a slash for the second part to exist.
            return Float.parseFloat(focalLength.split("/")[0]) / Float.parseFloat(focalLength.split("/")[1]) + "mm";
        }
    }

    public String getIso() {
        return iso;
    }

    public String getResolution(){
        if (xResolution == null || yResolution == null){
            return null;
        }
        // Only the numerator of a rational is kept, so "300/1" becomes "300". The fields
        // themselves are overwritten, and later calls find no slash and leave them as they are.
        if (xResolution.contains("/")){
            xResolution = xResolution.substring(0, xResolution.indexOf("/"));
        }
        if (yResolution.contains("/")){
            yResolution = yResolution.substring(0, yResolution.indexOf("/"));
        }
        // Unit "2" appends "ppi": x and y of "300/1" give "300ppi". With any other unit, x "72"
        // and y "96" give "72 * 96".
        if ("2".equals(resolutionUnit)){
            return xResolution.equals(yResolution)?xResolution+"ppi":
                    xResolution+"ppi * "+yResolution+"ppi";
        }
        return xResolution.equals(yResolution)?xResolution:xResolution+" * "+yResolution;
    }

    public String getWhiteBalance(Context context) {
        if (whiteBalance == null) {
            return whiteBalance;
        } else {
            // Only "0" maps to the auto string; any other value maps to manual.
            return context.getResources().getString(whiteBalance.equals("0") ?
                    R.string.detail_white_balance_auto : R.string.detail_white_balance_manual);
        }
    }

    public void setFNumber(String fNumber) {
        this.fNumber = fNumber;
    }

    public void setExposureTime(String exposureTime) {
        this.exposureTime = exposureTime;
    }

    public void setFlash(String flash) {
        this.flash = flash;
    }

    public void setFocalLength(String focalLength) {
        this.focalLength = focalLength;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setResolutionUnit(String resolutionUnit) {
        this.resolutionUnit = resolutionUnit;
    }

    public void setXResolution(String xResolution) {
        this.xResolution = xResolution;
    }

    public void setYResolution(String yResolution) {
        this.yResolution = yResolution;
    }

    public void setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
    }
}
