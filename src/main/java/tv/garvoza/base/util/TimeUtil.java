package tv.garvoza.base.util;

/**
 * 时间文本的显示
 */
public class TimeUtil {

    /**
     * time is a unix time in seconds as text, shown like a comment time; other text is returned
     * as it is.
     */
    public static String formatTime(String time) {
        try {
            return TimeFormatUtil.format(Long.parseLong(time));
        } catch (NumberFormatException e) {
            return time;
        }
    }
}
