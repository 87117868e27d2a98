/*
 * Holds a single string given at construction, exposed read-only through getText.
 */
package com.yixia.homelibrary.model;

public class TextWrapper {
    private String text;

    public TextWrapper(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
