/*
 * Detects shakes from accelerometer readings. start registers this listener for the default
 * accelerometer, and onSensorChanged turns the change between throttled samples into a speed
 * score. Every second consecutive sample at or above the threshold calls the OnShakeListener, so
 * that listener must be set before fast samples arrive. stop unregisters this listener from the
 * sensor manager.
 */
package com.jalrotix.shakelottery;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeListener implements SensorEventListener {
    /**
     * Minimum milliseconds between processed samples; events that arrive sooner are dropped
     * without updating any state.
     */
    private static final int UPDATE_INTERVAL_TIME = 70;
    private SensorManager sensorManager;
    private Sensor sensor;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;
    private OnShakeListener onShakeListener;
    private Context mContext;
    /**
     * Static, so setSpeedThreshold on any instance changes the threshold for all instances.
     */
    private static int SPEED_THRESHOLD = 3000;
    /**
     * Counts consecutive fast samples; any slow sample resets it to zero.
     */
    int fastSampleCount=0;

    public ShakeListener(Context c) {
        mContext = c;
        start();
    }

    public void start() {
        sensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        // If the service or the accelerometer is missing, nothing is registered and no shakes are
        // ever reported.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        long currentTime = System.currentTimeMillis();
        long diffTime = (currentTime - lastUpdateTime);
        if (diffTime < UPDATE_INTERVAL_TIME) {
            return;
        }

        lastUpdateTime = currentTime;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // Change magnitude per millisecond, scaled by 10000: deltas 3, 4, 0 over 100 ms give 5 /
        // 100 * 10000 = 500, while a magnitude of 21 over 70 ms reaches exactly 3000. On the first
        // event lastUpdateTime is 0, so the huge diffTime keeps the score near zero.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)
                / diffTime * 10000;

        if (speed >= SPEED_THRESHOLD) {
            fastSampleCount++;
            // Fires on the 2nd, 4th, 6th and later consecutive fast samples, so a single fast
            // sample never counts as a shake.
            if(fastSampleCount%2 ==0)
                onShakeListener.onShake();
        }else{
            fastSampleCount=0;
        }
    }

    public void setSpeedThreshold(int intValue) {
        SPEED_THRESHOLD = intValue;
    }

    public interface OnShakeListener {
        public void onShake();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
