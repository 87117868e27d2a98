/*
 * Immutable pairing of an int count with a boolean flag, set once in the constructor and only read
 * afterwards.
 */
package com.yixia.homelibrary.model;

public class CountFlagPair {
    private int count;
    private boolean flag;

    public CountFlagPair(int count, boolean flag) {
        this.count = count;
        this.flag = flag;
    }

    public int getCount() {
        return count;
    }

    public boolean getFlag() {
        return flag;
    }
}
