/*
 * Hosts an MDBrowser view inside a fragment and exposes it as a native page of a frame group. The
 * browser and an optional init callback must be set before the view is created. onCreateView runs
 * the callback, adds the browser to the layout's content container, then loads the URL that
 * newFragment stored in the arguments. Every page operation is forwarded to the browser; while no
 * browser is set, each one does nothing or returns false.
 */
package com.pelronor.hybird.md.engine.window.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.window.IFrameGroupNativePage;
import com.pelronor.hybird.md.engine.window.MDFragment;
import com.pelronor.mdmodule.R;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import org.json.JSONObject;

public class BrowserFragment extends MDFragment implements IFrameGroupNativePage {

    /**
     * Set from outside through setBrower and may be null, which every delegating method checks
     * before use.
     */
    MDBrowser brower;

    /**
     * Optional hook that receives the browser in onCreateView before the browser is attached to
     * the layout.
     */
    IInitCallback mIInitCallback;
    private String name;
    private String realUrl;
    /**
     * Bundle keys under which newFragment stores the page name and URL, read back by initData.
     */
    public static final String nameWhat = "name";
    public static final String realUrlWhat = "realUrl";


    public void setBrower(MDBrowser brower) {
        this.brower = brower;
    }

    public void setmIInitCallback(IInitCallback mIInitCallback) {
        this.mIInitCallback = mIInitCallback;
    }

    /**
     * Only the name and URL travel in the arguments; the browser is not stored there, so it has to
     * be supplied separately with setBrower.
     */
    public static BrowserFragment newFragment(String name,String realUrl){
        Bundle bundle = new Bundle();
        bundle.putString(nameWhat,name);
        bundle.putString(realUrlWhat,realUrl);
        BrowserFragment newFragment =  new BrowserFragment();
        newFragment.setArguments(bundle);
        return  newFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_browser_layout,null);
        LinearLayout browserContent = root.findViewById(R.id.browser_content);
        // The callback runs first so it can set up the browser before it enters the view tree and
        // before initData starts loading.
        if (mIInitCallback != null) mIInitCallback.initBrower(brower);
        if(browserContent!=null)browserContent.addView(brower);
        initData();
        return  root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initData() {
        // A missing or empty argument bundle leaves name and realUrl as they were, so nothing is
        // loaded unless they were already set.
        if(getArguments()!= null && getArguments().size()>0){
            this.name = getArguments().getString(nameWhat);
            this.realUrl = getArguments().getString(realUrlWhat);
        }
        // Loading needs both a browser and a non-empty URL; for example, newFragment("home", "")
        // builds the view but loads nothing.
        if(brower != null && !TextUtils.isEmpty(realUrl)){
            brower.getMdWebview().loadUrl(realUrl);
        }
    }



    public interface IInitCallback {
        void initBrower(MDBrowser mdBrower);
    }

    @Override
    public void loadPage(WindowParam wp) {
        if (brower != null) brower.loadPage(wp);
    }

    @Override
    public void reloadPage() {
        if (brower != null) brower.reloadPage();
    }

    @Override
    public void select(WindowParam wp) {
        if (brower != null) brower.select(wp);
    }

    /**
     * Returns the browser itself as the content container, or null if none was set.
     */
    public ViewGroup getContentViewGroup() {
        return brower;
    }

    @Override
    public void closePage() {
        if (brower != null) brower.closePage();
    }

    @Override
    public boolean canGoBack() {
        if (brower != null) return brower.canGoBack();
        return false;
    }

    @Override
    public void goBack() {
        if (brower != null) brower.goBack();
    }

    @Override
    public boolean canGoForward() {
        if (brower != null) return brower.canGoForward();
        return false;
    }

    @Override
    public void goForward(String param) {
        if (brower != null) brower.goForward(param);
    }

    @Override
    public void setAttr(JSONObject attrJo) {
        if (brower != null) brower.setAttr(attrJo);
    }


    @Override
    public void setVisibility(int mode) {
        if (brower != null) brower.setVisibility(mode);
    }

    @Override
    public void setLayoutParams(FrameLayout.LayoutParams flp) {
        if (brower != null) brower.setLayoutParams(flp);
    }

    @Override
    public void excuteCallback(CallbackInfo cbi) {
        if (brower != null) brower.excuteCallback(cbi);
    }

    @Override
    public void destory() {
        if (brower != null) brower.destory();
    }

    @Override
    public void dispatchEvent(String eventName, String event) {
        if (brower != null) brower.dispatchEvent(eventName, event);
    }

    @Override
    public MDBrowser getMDBrowser() {
        return brower;
    }

    /**
     * Lets the pager adapter get this page's fragment; the page and its fragment are the same
     * object.
     */
    @Override
    public Fragment getFragment() {
        return this;
    }
}
