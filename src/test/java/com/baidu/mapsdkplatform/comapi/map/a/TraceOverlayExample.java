/*
 * Runs one animated trace through c on a MapSurfaceView in this order: a(), a listener that prints
 * progress, finish and position, and options animating three points over 200 ms. It then waits on
 * the main looper until finish or 20 s and calls c().
 */
package com.baidu.mapsdkplatform.comapi.map.a;

import android.os.Looper;

import com.baidu.mapapi.map.track.TraceAnimationListener;
import com.baidu.mapapi.map.track.TraceOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.map.MapSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example of c's caller: put a trace layer on a map view, draw an animated trace, hear its progress,
 * then take the layer down. Run: mvn -o -q -DbuildDir=target-map -Dtest=TraceOverlayExample test
 */
@RunWith(RobolectricTestRunner.class)
public class TraceOverlayExample {
    /**
     * Set by the finish callback and read by the wait loop; volatile makes the write visible to
     * the loop whatever thread the callback runs on.
     */
    private volatile boolean finished;

    @Test
    public void drawAnimatedTrace() throws InterruptedException {
        c traces = new c(new MapSurfaceView(RuntimeEnvironment.getApplication()));
        traces.a();
        traces.a(new TraceAnimationListener() {
            public void onTraceAnimationUpdate(int percent) {
                System.out.println("progress " + percent + "%");
            }

            public void onTraceAnimationFinish() {
                finished = true;
                System.out.println("finished");
            }

            public void onTraceUpdatePosition(LatLng position) {
                System.out.println("at " + position);
            }
        });
        traces.a(new TraceOptions().animate(true).animationDuration(200).points(Arrays.asList(
                new LatLng(39.915, 116.404), new LatLng(39.925, 116.414), new LatLng(39.935, 116.404))));
        for (long end = System.currentTimeMillis() + 20000; !finished && System.currentTimeMillis() < end; ) {
            // Robolectric's main looper is paused: idleFor moves its clock 16 ms, about one frame,
            // and runs what falls due, while the short sleep lets real time pass for work on other
            // threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(2);
        }
        traces.c();
    }
}
