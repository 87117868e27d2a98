package tv.garvoza.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 评论时间的显示
 */
public class TimeFormatUtil {

    /**
     * seconds is a unix time. Under a minute ago gives "刚刚", then "N分钟前", "N小时前", and
     * "N天前" up to a week; older times give the date, e.g. "2023-11-15".
     */
    public static String format(long seconds) {
        long passed = System.currentTimeMillis() / 1000 - seconds;
        if (passed < 60) {
            return "刚刚";
        }
        if (passed < 3600) {
            return passed / 60 + "分钟前";
        }
        if (passed < 86400) {
            return passed / 3600 + "小时前";
        }
        if (passed < 7 * 86400) {
            return passed / 86400 + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
