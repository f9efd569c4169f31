// Stand-in for the map SDK's com.baidu.platform.comapi.map.ao: the base style of a line item
// (colour and width) that the renderer would draw it with.
package com.baidu.platform.comapi.map;

public class ao {
    private int color;
    private int width;

    public ao a(int color) {
        this.color = color;
        return this;
    }

    public ao b(int width) {
        this.width = width;
        return this;
    }
}
