// Stand-in for the map SDK's com.baidu.platform.comapi.util.h: a Handler that hands each message to a(Message).
package com.baidu.platform.comapi.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class h extends Handler {
    public h(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message message) {
        a(message);
    }

    public abstract void a(Message message);
}
