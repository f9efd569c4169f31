/*
 * Checks the trace lifecycle through c's calls on a MapTextureView. An animated trace must finish
 * once, with progress climbing to 100 and positions running from start to end, and a setPoints
 * change must animate again. No callback may follow b() or c(), and with a null view nothing is
 * reported at all. One shared listener records every callback into lists and a counter for the
 * assertions.
 */
package com.baidu.mapsdkplatform.comapi.map.a;

import android.os.Looper;

import com.baidu.mapapi.map.track.TraceAnimationListener;
import com.baidu.mapapi.map.track.TraceOptions;
import com.baidu.mapapi.map.track.TraceOverlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.map.MapSurfaceView;
import com.baidu.platform.comapi.map.MapTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TraceOverlayTest {
    private final List<Integer> progress = new ArrayList<>();
    private final List<LatLng> positions = new ArrayList<>();
    private int finished;
    private final TraceAnimationListener listener = new TraceAnimationListener() {
        public void onTraceAnimationUpdate(int percent) {
            progress.add(percent);
        }

        public void onTraceAnimationFinish() {
            finished++;
        }

        public void onTraceUpdatePosition(LatLng position) {
            positions.add(position);
        }
    };
    private final LatLng start = new LatLng(31.23, 121.47);
    private final LatLng end = new LatLng(31.25, 121.50);
    private final List<LatLng> points = Arrays.asList(start, new LatLng(31.24, 121.48), end);

    /**
     * Pumps the main looper in 16 ms steps until done holds or ms of real time pass; it returns
     * quietly on timeout, so the assertions after it are what fail.
     */
    private void runUntil(BooleanSupplier done, long ms) throws InterruptedException {
        for (long until = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < until; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(2);
        }
    }

    private void assertAt(LatLng expected, LatLng actual) {
        // Positions must match within 1e-4 degrees in each coordinate.
        assertEquals(expected.latitude, actual.latitude, 1e-4);
        assertEquals(expected.longitude, actual.longitude, 1e-4);
    }

    @Test
    public void drawsAnimatesRedrawsClearsAndStops() throws InterruptedException {
        c overlay = new c(new MapTextureView(RuntimeEnvironment.getApplication()));
        overlay.a();
        overlay.a(listener);
        TraceOverlay trace = overlay.a(new TraceOptions().points(points).animate(true).animationDuration(300));
        runUntil(() -> finished == 1, 20000);
        assertEquals(1, finished);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        for (int k = 1; k < progress.size(); k++) {
            assertTrue(progress.get(k) >= progress.get(k - 1));
        }
        assertAt(start, positions.get(0));
        assertAt(end, positions.get(positions.size() - 1));

        trace.setPoints(Arrays.asList(end, start)); // a changed trace is drawn again
        runUntil(() -> finished == 2, 20000);
        // The reversed points end the second run at start.
        assertAt(start, positions.get(positions.size() - 1));

        trace.setPoints(points);
        int before = progress.size();
        // Waiting for two more updates makes sure the new run is under way before b().
        runUntil(() -> progress.size() > before + 2, 20000);
        overlay.b(); // clearing stops the running animation
        int cleared = progress.size();
        // A never-true condition makes this a plain 500 ms wait; progress must not grow and
        // finished stays 2, so the stopped run reports no finish.
        runUntil(() -> false, 500);
        assertEquals(cleared, progress.size());
        assertEquals(2, finished);

        trace.setPoints(points);
        runUntil(() -> progress.size() > cleared + 2, 20000);
        overlay.c();
        // d() must be true once c() has run.
        assertTrue(overlay.d());
        int stopped = progress.size() + positions.size();
        runUntil(() -> false, 500);
        assertEquals(stopped, progress.size() + positions.size());
        assertEquals(2, finished);
    }

    @Test
    public void nullViewIsSafe() throws InterruptedException {
        // The cast picks the MapSurfaceView constructor, since a bare null would fit both.
        c overlay = new c((MapSurfaceView) null);
        overlay.a();
        overlay.a(listener);
        // Null options give null, but points without a view still give a trace object.
        assertNull(overlay.a((TraceOptions) null));
        assertNotNull(overlay.a(new TraceOptions().points(points).animate(true)));
        runUntil(() -> false, 500);
        overlay.b();
        overlay.c();
        assertTrue(overlay.d());
        // With no view, no progress or position is ever reported.
        assertTrue(progress.isEmpty() && positions.isEmpty());
    }
}
