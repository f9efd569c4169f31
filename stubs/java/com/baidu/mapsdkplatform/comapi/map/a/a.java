// Stand-in for the map SDK's com.baidu.mapsdkplatform.comapi.map.a.a: the trace overlay layer. It keeps
// its line items and, while a line animates, steps it on the main looper (a frame each 16 ms), sending
// the renderer's messages through MessageProxy: 65303 the point reached (arg1 = x * 100, arg2 = y * 100,
// Mercator metres) and 65302 the progress (arg1 0..1000, arg2 1 at the end).
package com.baidu.mapsdkplatform.comapi.map.a;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.af;
import com.baidu.platform.comjni.engine.MessageProxy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class a {
    private static final int FRAME_MS = 16;
    private final List<af> items = new CopyOnWriteArrayList<>();
    private final Handler frames = new Handler(Looper.getMainLooper());
    private final AtomicInteger run = new AtomicInteger();
    private volatile boolean show;
    private boolean animate;
    private int delay;
    private int duration;
    private int type;

    public void SetOverlayShow(boolean show) {
        this.show = show;
    }

    /** How the next line item animates: delay and duration in ms, type 0 linear, 1 speeding up, 2 slowing down. */
    public synchronized void a(boolean animate, int delay, int duration, int type) {
        this.animate = animate;
        this.delay = delay;
        this.duration = duration;
        this.type = type;
    }

    /** Adds a line item; an animated one replaces the running animation. */
    public synchronized void a(af item) {
        items.add(item);
        List<GeoPoint> points = item.getPoints();
        if (!animate || !show || points == null || points.isEmpty()) {
            return;
        }
        int id = run.incrementAndGet();
        int length = duration;
        int curve = type;
        frames.postDelayed(new Runnable() {
            private long start = -1;

            @Override
            public void run() {
                if (start < 0) {
                    start = SystemClock.uptimeMillis(); // the animation starts with its first frame
                }
                if (frame(item, id, start, length, curve)) {
                    frames.postDelayed(this, FRAME_MS);
                }
            }
        }, Math.max(0, delay));
    }

    /** Drops the line items; the animation of a dropped item stops. */
    public void clear() {
        items.clear();
    }

    /** Stops the running animation. */
    public void a() {
        run.incrementAndGet();
    }

    private boolean frame(af item, int id, long start, int length, int curve) {
        if (id != run.get() || !items.contains(item)) {
            return false;
        }
        float t = length <= 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) length);
        float done = curve == 1 ? t * t : curve == 2 ? t * (2 - t) : t;
        GeoPoint at = pointAt(item.getPoints(), done);
        MessageProxy.dispatchMessage(65303, (int) Math.round(at.getX() * 100), (int) Math.round(at.getY() * 100));
        MessageProxy.dispatchMessage(65302, Math.round(done * 1000), t >= 1f ? 1 : 0);
        return t < 1f;
    }

    /** The point at the given fraction of the line's length. */
    private static GeoPoint pointAt(List<GeoPoint> points, float fraction) {
        double total = 0;
        for (int k = 1; k < points.size(); k++) {
            total += distance(points.get(k - 1), points.get(k));
        }
        double left = total * fraction;
        for (int k = 1; k < points.size(); k++) {
            GeoPoint from = points.get(k - 1);
            GeoPoint to = points.get(k);
            double step = distance(from, to);
            if (step > 0 && left <= step) {
                double f = left / step;
                return new GeoPoint(from.getY() + (to.getY() - from.getY()) * f, from.getX() + (to.getX() - from.getX()) * f);
            }
            left -= step;
        }
        return points.get(points.size() - 1);
    }

    private static double distance(GeoPoint from, GeoPoint to) {
        return Math.hypot(to.getX() - from.getX(), to.getY() - from.getY());
    }
}
