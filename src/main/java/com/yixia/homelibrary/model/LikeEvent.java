package com.yixia.homelibrary.model;

/**
 * Item change sent over EventBus to the bottom bars. type: 0 like (value 0/1), 1 favourite
 * (value 0/1), 2 new comment, 3 new question whose text is content.
 */
public class LikeEvent {
    private String id;
    private int value;
    private int type;
    private String content;

    public LikeEvent(String id, int value, int type, String content) {
        this.id = id;
        this.value = value;
        this.type = type;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public int getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
