/*
 * Keeps windows in a list in push order, and nothing here removes one. Lookups scan from the
 * bottom, so when two windows share a name the lower one is found.
 */
package com.pelronor.hybird.md.engine.window;

import java.util.ArrayList;

/** The activity's window stack, bottom (the root window) first. */
public class MDFragmentManager {
    /** findWindowFragment's name for the bottom window, whatever its own name. */
    private static final String ROOT = "root";
    private final ArrayList<MDWindow> windows = new ArrayList<>();

    public void push(MDWindow window) {
        windows.add(window);
    }

    public MDWindow getTopWindow() {
        // Null on an empty stack.
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    /** The window of that name; "root" gives the bottom window. */
    public MDWindow findWindowFragment(String name) {
        for (MDWindow window : windows) {
            if (window.getWindowParam().name.equals(name)) {
                return window;
            }
        }
        // The root fallback applies only when no window is actually named root: with [home,
        // detail], asking for root gives home.
        return ROOT.equals(name) && !windows.isEmpty() ? windows.get(0) : null;
    }

    /** Raises the event with its data in every page of every window. */
    public void dispatchEvent(String eventName, String data) {
        for (MDWindow window : windows) {
            window.dispatchEvent(eventName, data);
        }
    }
}
