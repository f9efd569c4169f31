/*
 * Listens to the accelerometer from construction on, at game rate, and turns readings into shake
 * callbacks through a force test and a spacing test. On a device without an accelerometer the
 * constructor registers nothing, so the listener is never called.
 */
package com.pelronor.hybird.md.engine.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Shake detection on the accelerometer: a reading whose force is SHAKE_THRESHOLD m/s² beyond
 * gravity is a shake; shakes closer than SHAKE_INTERVAL ms count once.
 */
public class SensorManagerHelper implements SensorEventListener {
    private static final float SHAKE_THRESHOLD = 12f;
    private static final long SHAKE_INTERVAL = 1000;

    public interface OnShakeListener {
        void onShake();
    }

    private OnShakeListener onShakeListener;
    /**
     * Starts one interval in the past so the first shake passes the spacing test even while uptime
     * is small: now 300 gives 300 - (-1000) = 1300, which is at least 1000.
     */
    private long lastShake = -SHAKE_INTERVAL;

    public SensorManagerHelper(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Distance of the reading's magnitude from gravity in either direction: at rest it is near
        // 0; (20, 10, 5) gives √525 ≈ 22.9, minus 9.81 ≈ 13.1, a shake; free fall gives 9.81, not
        // one.
        double force = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        // Uptime is monotonic, so changing the wall clock cannot shift the spacing.
        long now = SystemClock.uptimeMillis();
        // Shakes at 5000 and 5600 ms: the second is dropped because 600 < 1000, one at 6000
        // counts, and only counted shakes move lastShake.
        if (force >= SHAKE_THRESHOLD && now - lastShake >= SHAKE_INTERVAL) {
            lastShake = now;
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
