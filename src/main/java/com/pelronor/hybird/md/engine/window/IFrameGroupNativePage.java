/*
 * Is the contract under which MDWindow keeps its pages: it holds them in its frame list, hands the
 * list to FragmentAdapter, fans window events out through dispatchEvent and reaches a page's web
 * view through getMDBrowser.
 */
package com.pelronor.hybird.md.engine.window;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import org.json.JSONObject;

/** A frame of a window's frame group: a page shown in the window's ViewPager. */
public interface IFrameGroupNativePage {
    void loadPage(WindowParam wp);

    void reloadPage();

    void select(WindowParam wp);

    void closePage();

    boolean canGoBack();

    void goBack();

    boolean canGoForward();

    void goForward(String param);

    void setAttr(JSONObject attrJo);

    void setVisibility(int mode);

    void setLayoutParams(FrameLayout.LayoutParams flp);

    void excuteCallback(CallbackInfo cbi);

    void destory();

    /**
     * Receives window-wide events unchanged, since MDWindow.dispatchEvent passes the same name and
     * data to every frame.
     */
    void dispatchEvent(String eventName, String event);

    MDBrowser getMDBrowser();

    Fragment getFragment();
}
