package com.baidu.mapsdkplatform.comapi.map.a;

import android.os.Looper;
import android.os.Message;

import com.baidu.mapapi.map.track.TraceAnimationListener;
import com.baidu.mapapi.map.track.TraceOptions;
import com.baidu.mapapi.map.track.TraceOverlay;
import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.MapSurfaceView;
import com.baidu.platform.comapi.map.MapTextureView;
import com.baidu.platform.comapi.map.af;
import com.baidu.platform.comapi.map.ao;
import com.baidu.platform.comapi.map.aq;
import com.baidu.platform.comapi.util.h;
import com.baidu.platform.comapi.util.i;
import com.baidu.platform.comjni.engine.MessageProxy;

import java.util.ArrayList;
import java.util.List;

public class c {
    com.baidu.mapsdkplatform.comapi.map.a.a traceLayer;
    private MapSurfaceView surfaceView;
    private MapTextureView textureView;
    com.baidu.mapsdkplatform.comapi.map.d baseMap;
    private int viewType = 1;
    private TraceMessageHandler messageHandler = new TraceMessageHandler();
    private volatile boolean destroyed = false;
    private TraceAnimationListener animationListener;
    private b overlayListener;

    /**
     * A null view returns early and leaves the overlay and base-map fields null, which is why the
     * other methods check them before use.
     */
    public c(MapSurfaceView surfaceView) {
        if (surfaceView == null) {
            return;
        }

        this.traceLayer = new com.baidu.mapsdkplatform.comapi.map.a.a();
        this.surfaceView = surfaceView;
        this.baseMap = surfaceView.getBaseMap();
        surfaceView.addOverlay(this.traceLayer);
        this.traceLayer.SetOverlayShow(true);
        // viewType decides which view c() later calls removeOverlay on: 1 for the surface view, 2
        // for the texture view.
        this.viewType = 1;
    }

    public c(MapTextureView textureView) {
        if (textureView == null) {
            return;
        }

        this.traceLayer = new com.baidu.mapsdkplatform.comapi.map.a.a();
        this.textureView = textureView;
        this.baseMap = textureView.getBaseMap();
        textureView.addOverlay(this.traceLayer);
        this.traceLayer.SetOverlayShow(true);
        this.viewType = 2;
    }

    /**
     * Call this before a(TraceOptions). Until then overlayListener is null, and that null is what
     * gets copied into each trace's mListener.
     */
    public void a() {
        this.overlayListener = new d(this);
        // Both ids must be unregistered in c() with the same handler instance, or the handler
        // keeps getting messages after the object is destroyed.
        MessageProxy.registerMessageHandler(65302, this.messageHandler);
        MessageProxy.registerMessageHandler(65303, this.messageHandler);
    }

    /**
     * Returns the overlay at once. The work passed to the executor from i.b() runs later, so the
     * caller must not expect it to have finished.
     */
    public TraceOverlay a(TraceOptions options) {
        if (options == null) {
            return null;
        } else {
            TraceOverlay trace = options.getOverlay();
            trace.mListener = this.overlayListener;
            i.b().execute(new e(this, trace));
            return trace;
        }
    }

    private boolean stopIfReady(TraceOverlay trace) {
        if (trace != null && this.traceLayer != null) {
            this.c();
        }

        return false;
    }

    public void b() {
        if (this.traceLayer == null) {
            return;
        }

        this.traceLayer.clear();
        this.traceLayer.a();
    }

    /**
     * Clearing happens on the calling thread before the task is queued, so the old content is gone
     * even if the task has not run yet.
     */
    final void b(TraceOverlay trace) {
        if (trace != null && this.traceLayer != null) {
            this.traceLayer.clear();
            i.b().execute(new f(this, trace));
        }
    }

    final void c(TraceOverlay trace) {
        if (this.traceLayer != null && trace != null) {
            boolean animate = trace.isAnimate();
            this.traceLayer.a(animate, trace.getAnimationTime(), trace.getAnimationDuration(), trace.getAnimationType());
            // The style values here are fixed for every trace. Only color, width and track-move
            // come from the trace.
            af line = new af(new ao().a(-15794282).b(14));
            line.a(this.toGeoPoints(trace));
            line.a((new aq()).d(1032).a(trace.getColor()).b(trace.getWidth()));
            line.c = trace.isTrackMove();
            this.traceLayer.a(line);
        }
    }

    /**
     * Returns null when the trace has no point list. Otherwise it returns one converted point per
     * LatLng, in the same order.
     */
    private List<GeoPoint> toGeoPoints(TraceOverlay trace) {
        if (trace != null && trace.getPoints() != null) {
            List<GeoPoint> geoPoints = new ArrayList<>();

            for (LatLng point : trace.getPoints()) {
                geoPoints.add(CoordUtil.ll2mc(point));
            }

            return geoPoints;
        } else {
            return null;
        }
    }

    /**
     * With a null view at construction both view fields are null, so no removeOverlay call is
     * made.
     */
    public void c() {
        MessageProxy.unRegisterMessageHandler(65302, this.messageHandler);
        MessageProxy.unRegisterMessageHandler(65303, this.messageHandler);
        if (this.viewType == 1 && this.surfaceView != null) {
            this.surfaceView.removeOverlay(this.traceLayer);
        } else if (this.viewType == 2 && this.textureView != null) {
            this.textureView.removeOverlay(this.traceLayer);
        }

        // Dropping the listener stops TraceMessageHandler from dispatching, because every callback
        // it makes checks for null first.
        this.animationListener = null;

        // This is volatile so d() sees the flag on any thread.
        this.destroyed = true;
    }

    public boolean d() {
        return this.destroyed;
    }

    public void a(TraceAnimationListener listener) {
        this.animationListener = listener;
    }

    private class TraceMessageHandler extends h {
        TraceMessageHandler() {
            // The base handler gets the main looper rather than the looper of the thread that
            // built this object.
            super(Looper.getMainLooper());
        }

        @Override
        public void a(Message message) {
            if (message.what == 65302) {
                // Only arg1 in 1..1000 is reported, divided by 10. For example, 455 reports 45 and
                // 1000 reports 100.
                if (message.arg1 > 0 && message.arg1 <= 1000 && c.this.animationListener != null) {
                    c.this.animationListener.onTraceAnimationUpdate(message.arg1 / 10);
                }

                if (message.arg2 == 1 && c.this.animationListener != null) {
                    c.this.animationListener.onTraceAnimationFinish();
                }
            } else if (message.what == 65303 && c.this.animationListener != null) {
                // Both args are scaled by 1/100, and arg2 goes first. For example, arg2 1234567
                // becomes 12345.67.
                LatLng position = CoordUtil.mc2ll(new GeoPoint(message.arg2 / 100.0F, message.arg1 / 100.0F));
                c.this.animationListener.onTraceUpdatePosition(position);
            }

        }
    }

}
