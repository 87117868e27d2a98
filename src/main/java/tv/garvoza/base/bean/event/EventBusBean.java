/*
 * Event payload of a type code and a message, both set only by the constructor.
 */
package tv.garvoza.base.bean.event;

/**
 * EventBus 事件：一个类型码和一条消息，如 4003 被登出、256 礼物消息
 */
public class EventBusBean {
    private int type;
    private String msg;

    public EventBusBean(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
