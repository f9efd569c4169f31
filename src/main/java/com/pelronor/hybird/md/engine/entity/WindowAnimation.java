/*
 * Only the type string is kept. MDMainActivity.startWindow compares it case-sensitively with
 * "fade", so a null or any other value adds no transition.
 */
package com.pelronor.hybird.md.engine.entity;

/** How a window comes in: "fade" fades it in, anything else shows it at once. */
public class WindowAnimation {
    private String type;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
