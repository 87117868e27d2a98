package tv.garvoza.base.util;

/**
 * 数字的简短显示
 */
public class NumberFormatUtil {

    /**
     * Below 10000 the number itself; from 10000 on, tens of thousands cut to one decimal, e.g.
     * 12345 gives "1.2万" and 20000 gives "2万".
     */
    public static String format(int number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        int tenths = number / 1000;
        if (tenths % 10 == 0) {
            return tenths / 10 + "万";
        }
        return tenths / 10 + "." + tenths % 10 + "万";
    }
}
