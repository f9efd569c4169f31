/*
 * Turns a page action "Module.method" into a reflective call. exec splits the name, getModule
 * finds or creates the module, and the method is invoked with the raw params and callback id. The
 * name-to-class registry is static and read from assets once for all web views, while module
 * instances live in this manager's map. Every failure is answered to the page through fail instead
 * of being thrown.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.content.Context;

import com.pelronor.hybird.md.engine.debug.MyLog;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.webview.MDJSExecutor;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The modules of one web view. Module classes come by name from the registry shipped in the
 * app's assets (module name -> class name); each is created once per web view on its first call.
 */
public class MDModuleManager {
    private static final String REGISTRY_ASSET = "mdmodules.json";
    /**
     * Stays null until the first load succeeds; a failed load is tried again on the next call.
     */
    private static HashMap<String, String> registry;

    private final MDWebview webview;
    private final HashMap<String, MDModule> plugins = new HashMap<>();

    public MDModuleManager(MDWebview webview) {
        this.webview = webview;
    }

    public HashMap<String, MDModule> getPlugins() {
        return plugins;
    }

    /**
     * Calls "module.method" with the page's params; a call that can't be made answers the
     * callback with an error.
     */
    public void exec(String action, String params, String callbackId) {
        // dot<=0 rejects null, a missing dot and an empty module name; "Camera.take" splits into
        // "Camera" and "take", while "a.b.c" gives "a" and "b.c", which then fails as no method.
        int dot = action == null ? -1 : action.indexOf('.');
        if (dot <= 0) {
            fail(callbackId, "bad action: " + action);
            return;
        }
        String moduleName = action.substring(0, dot);
        String methodName = action.substring(dot + 1);
        try {
            MDModule module = getModule(moduleName);
            if (module == null) {
                fail(callbackId, "no module " + moduleName);
                return;
            }
            // Only public methods, inherited ones included, with exactly two String parameters can
            // be called.
            Method method = module.getClass().getMethod(methodName, String.class, String.class);
            method.invoke(module, params, callbackId);
        } catch (NoSuchMethodException e) {
            fail(callbackId, "no method " + action);
        } catch (InvocationTargetException e) {
            // The module's own exception is unwrapped, so the page sees its cause rather than the
            // reflection wrapper.
            MyLog.log("MDModuleManager", 1, action + " failed: " + e.getCause(), 0);
            fail(callbackId, String.valueOf(e.getCause()));
        } catch (Exception e) {
            // Covers registry read errors, unknown classes, and a class that is not an MDModule or
            // lacks the (Context, MDWebview) constructor.
            fail(callbackId, e.toString());
        }
    }

    /**
     * Calls reach here from the main thread through MDJSBridge; the plugin map itself is not
     * synchronized.
     */
    private MDModule getModule(String name) throws Exception {
        MDModule module = plugins.get(name);
        if (module != null) {
            return module;
        }
        Context context = webview.getActivity();
        String className = getRegistry(context).get(name);
        if (className == null) {
            return null;
        }
        module = (MDModule) Class.forName(className)
                .getConstructor(Context.class, MDWebview.class).newInstance(context, webview);
        // Cached only after construction succeeds, so a failing constructor is tried again on the
        // next call.
        plugins.put(name, module);
        return module;
    }

    private static synchronized HashMap<String, String> getRegistry(Context context) throws Exception {
        if (registry == null) {
            JSONObject jo = new JSONObject(MDConfigLoad.decodeInputStream(context.getAssets().open(REGISTRY_ASSET)));
            HashMap<String, String> map = new HashMap<>();
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jo.getString(key));
            }
            registry = map;
        }
        return registry;
    }

    /**
     * Sends the error at once on the calling thread, with no data.
     */
    private void fail(String callbackId, String error) {
        CallbackInfo info = new CallbackInfo();
        info.callbackId = callbackId;
        info.error = error;
        MDJSExecutor.excuteCallback(webview, info);
    }
}
