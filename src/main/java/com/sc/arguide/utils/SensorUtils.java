/*
 * Turns rotation-vector readings into heading, pitch and roll in degrees for a single listener. A
 * caller constructs it, sets the listener, calls registerSensor to start updates and calls
 * unRegisterSensor to stop them. Each event is converted to a rotation matrix, then to orientation
 * angles, and then handed on. On a device without the sensor or without a SensorManager,
 * registerSensor does nothing.
 */
package com.sc.arguide.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器工具：由旋转矢量传感器得出设备的朝向、俯仰和横滚角，交给监听器
 */
public class SensorUtils implements SensorEventListener {

    private final SensorManager sensorManager;
    /**
     * Null on a device without a rotation-vector sensor; registering then does nothing.
     */
    private final Sensor rotationSensor;
    /**
     * Both arrays are reused for every event so no reading allocates; getRotationMatrixFromVector
     * fills the 3x3 matrix and getOrientation fills the three angles.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] orientation = new float[3];
    private OnSensorChangeListener listener;

    public SensorUtils(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        rotationSensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public void registerSensor() {
        if (rotationSensor != null) {
            // SENSOR_DELAY_UI is a rate suited to updating the screen.
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unRegisterSensor() {
        if (sensorManager != null) {
            // Removes this listener from every sensor it was registered on.
            sensorManager.unregisterListener(this);
        }
    }

    public void setOnSensorChangeListener(OnSensorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With no listener set, the conversion is skipped.
        if (listener == null) {
            return;
        }
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        // getOrientation gives radians, the heading in -180..180 clockwise from north
        double heading = (Math.toDegrees(orientation[0]) + 360) % 360;
        // Adding 360 before the modulo above turns -90 into 270; pitch and roll are passed on
        // signed, in degrees.
        listener.onAngleChangeListener(heading, Math.toDegrees(orientation[1]), Math.toDegrees(orientation[2]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnSensorChangeListener {
        /**
         * @param angle     heading in degrees, 0..360 clockwise from north
         * @param pitch     pitch in degrees
         * @param amplitude roll in degrees
         */
        void onAngleChangeListener(double angle, double pitch, double amplitude);
    }
}
