/*
 * Turns milliseconds into minutes:seconds, padding single digits with a zero; 65000 gives 01:05,
 * and 3725000 gives 62:05.
 */
package com.yixia.homelibrary.util;

public class TimeFormatter {
    public static String formatDuration(int time) {
        String result = "";
        int ss = time / 1000;
        int mm = ss / 60;// 分
        result += String.valueOf(mm).length() == 2 ? (mm + ":") : ("0" + mm + ":");
        ss %= 60;
        result += (String.valueOf(ss).length() == 2) ? (ss + "") : ("0" + ss);
        return result;
    }
}
