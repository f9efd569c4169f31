// Stand-in for the map SDK's com.baidu.platform.comapi.map.aq: the stroke of a line item (renderer
// flags, colour, width).
package com.baidu.platform.comapi.map;

public class aq {
    private int flags;
    private int color;
    private int width;

    public aq d(int flags) {
        this.flags = flags;
        return this;
    }

    public aq a(int color) {
        this.color = color;
        return this;
    }

    public aq b(int width) {
        this.width = width;
        return this;
    }
}
