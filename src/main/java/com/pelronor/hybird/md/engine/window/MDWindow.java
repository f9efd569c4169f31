/*
 * Builds a window's view: on first creation it makes the main frame from the window's name and
 * real URL, then shows all frames in a ViewPager inside a full-size FrameLayout. Each frame's
 * MDBrowser comes from MDBrowserCache under (window name, frame name), made and cached when
 * missing. The frame list belongs to the fragment, so it survives view recreation and is what
 * event dispatch and getMainWebview read.
 */
package com.pelronor.hybird.md.engine.window;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDBrowserCache;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.window.adapter.FragmentAdapter;
import com.pelronor.hybird.md.engine.window.fragment.BrowserFragment;

import java.util.ArrayList;

/**
 * A window: its page group shown as BrowserFragment frames in a ViewPager. The first frame is the
 * window's own page, its browser cached under (window name, window name).
 */
public class MDWindow extends MDFragment {
    /**
     * Set only through newWindow; onCreateView and createFrame both read it.
     */
    private WindowParam windowParam;
    private final ArrayList<IFrameGroupNativePage> frames = new ArrayList<>();

    public static MDWindow newWindow(WindowParam windowParam) {
        MDWindow window = new MDWindow();
        window.windowParam = windowParam;
        return window;
    }

    public WindowParam getWindowParam() {
        return windowParam;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this guard a recreated view would add a second main frame to the list.
        if (frames.isEmpty()) {
            frames.add(createFrame(windowParam.name, windowParam.realUrl));
        }
        FrameLayout root = new FrameLayout(requireContext());
        ViewPager viewPager = new ViewPager(requireContext());
        viewPager.setId(View.generateViewId());
        // The child fragment manager ties the frames to this window fragment's lifecycle.
        viewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), frames));
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    private BrowserFragment createFrame(String name, String realUrl) {
        // For a window named home the main frame's key is (home, home); a later call with that
        // name finds the cached browser and skips creation, so its page is reused.
        MDBrowser browser = MDBrowserCache.getCacheMDBrowser(windowParam.name, name);
        if (browser == null) {
            browser = new MDBrowser(requireActivity());
            MDBrowserCache.putCacheMDBrowser(windowParam.name, name, browser);
        }
        BrowserFragment frame = BrowserFragment.newFragment(name, realUrl);
        frame.setBrower(browser);
        frame.setmIInitCallback(new BrowserFragment.IInitCallback() {
            @Override
            public void initBrower(MDBrowser mdBrower) {
                // A cached browser may still sit in an earlier frame's view, and a View that has a
                // parent cannot be added to another, so it is detached first.
                if (mdBrower.getParent() != null) {
                    ((ViewGroup) mdBrower.getParent()).removeView(mdBrower);
                }
                // Color.parseColor throws on a string it cannot parse, so only a non-empty setting
                // is applied.
                if (!MDTextUtil.isEmpty(MDConstants.FRAME_BACKGROUNDCOLOR)) {
                    mdBrower.setBackgroundColor(Color.parseColor(MDConstants.FRAME_BACKGROUNDCOLOR));
                }
            }
        });
        return frame;
    }

    /** The web view of the window's own page (null before the window has its view). */
    public MDWebview getMainWebview() {
        return frames.isEmpty() ? null : frames.get(0).getMDBrowser().getMdWebview();
    }

    public void dispatchEvent(String eventName, String data) {
        // Every frame gets the event, whether or not the pager shows it.
        for (IFrameGroupNativePage frame : frames) {
            frame.dispatchEvent(eventName, data);
        }
    }
}
