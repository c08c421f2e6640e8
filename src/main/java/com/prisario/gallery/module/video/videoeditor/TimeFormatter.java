/*
 * Formats a millisecond duration as zero-padded hours:minutes:seconds, rounding sub-second values
 * up to one second and truncating the rest. For example, 61500 gives 00:01:01, and 360000000 gives
 * 100:00:00 because hours are not capped.
 */
package com.prisario.gallery.module.video.videoeditor;

public class TimeFormatter {
    public static String formatTime(long time) {
        if (time <= 1) {
            return "00:00:00";
        }
        if (time <= 1000) {
            return "00:00:01";
        }
        int second = (int) (time / 1000);
        int[] array = new int[3];
        array[0] = second / 3600;
        array[1] = second / 60 % 60;
        array[2] = second % 60;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 3; ++i) {
            if (array[i] < 10) {
                stringBuilder.append("0");
            }
            stringBuilder.append(array[i]);
            if (i != 2) {
                stringBuilder.append(":");
            }
        }
        return stringBuilder.toString();
    }
}
