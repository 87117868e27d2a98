/*
 * Holds app-wide settings in one lazily created singleton; readmsg_interval stays 0 until
 * setReadmsg_interval stores a value.
 */
package tv.garvoza.base.bean;

/**
 * 应用配置，所有请求共用一份
 */
public class APPConfigBean {
    private static APPConfigBean instance;
    /**
     * 读消息的间隔（秒），0 表示未配置
     */
    private int readmsg_interval;

    /**
     * synchronized, so two threads calling at once cannot create two instances.
     */
    public static synchronized APPConfigBean getInstance() {
        if (instance == null) {
            instance = new APPConfigBean();
        }
        return instance;
    }

    public int getReadmsg_interval() {
        return readmsg_interval;
    }

    public void setReadmsg_interval(int readmsg_interval) {
        this.readmsg_interval = readmsg_interval;
    }
}
