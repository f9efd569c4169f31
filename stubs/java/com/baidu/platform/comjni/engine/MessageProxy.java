// Stand-in for the map SDK's com.baidu.platform.comjni.engine.MessageProxy: the renderer's messages
// (what, arg1, arg2) go to every handler registered for that what.
package com.baidu.platform.comjni.engine;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageProxy {
    private static final Map<Integer, List<Handler>> HANDLERS = new HashMap<>();

    public static synchronized void registerMessageHandler(int what, Handler handler) {
        List<Handler> handlers = HANDLERS.computeIfAbsent(what, key -> new ArrayList<>());
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static synchronized void unRegisterMessageHandler(int what, Handler handler) {
        List<Handler> handlers = HANDLERS.get(what);
        if (handlers != null) {
            handlers.remove(handler);
        }
    }

    public static void dispatchMessage(int what, int arg1, int arg2) {
        List<Handler> handlers;
        synchronized (MessageProxy.class) {
            handlers = new ArrayList<>(HANDLERS.getOrDefault(what, new ArrayList<>()));
        }
        for (Handler handler : handlers) {
            handler.sendMessage(handler.obtainMessage(what, arg1, arg2));
        }
    }
}
