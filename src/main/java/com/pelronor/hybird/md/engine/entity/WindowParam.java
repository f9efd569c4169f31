/*
 * A plain holder with public mutable fields. MDMainActivity.startWindow uses name as the fragment
 * tag and reads animation, while MDBrowser.loadPage prefers realUrl over url.
 */
package com.pelronor.hybird.md.engine.entity;

/** What a window (or a frame) opens: its name, the page URL as given and resolved, and settings. */
public class WindowParam {
    public String name;
    public String url;
    public String realUrl;
    public boolean slidBackEnabled;
    public String mdpageParams;
    public WindowAnimation animation;
    public NavigationBar navigationBar;
    public MDProgress progress;
}
