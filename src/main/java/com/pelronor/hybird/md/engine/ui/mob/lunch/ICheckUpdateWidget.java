/*
 * Callback for ILunchModel.checkoutUpdate. LocalWidgetLunchModel calls startLoad first, then
 * either loadSuccess with status 0 or loadError.
 */
package com.pelronor.hybird.md.engine.ui.mob.lunch;

/** Hears a launch model install the micro-app. */
public interface ICheckUpdateWidget {
    void startLoad();

    /**
     * status 0: ready, load the index; 1: finish and restart; 2: finish; 3: ready, cover until the
     * first page. isFirst: this is the first load.
     */
    void loadSuccess(int status, boolean isFirst);

    void loadError();
}
