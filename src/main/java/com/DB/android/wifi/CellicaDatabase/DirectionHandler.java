/*
 * Tracks the device heading from the default orientation sensor and turns it into one of eight
 * compass-point names, keeping everything in static state. requestUpdateSensor registers the
 * listener, and the listener stores the first value of each event in _direction.
 * requestRemoveSensor unregisters it, and getSensorDirection reads the stored value. Until
 * registration succeeds, getSensorDirection returns an empty string.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class DirectionHandler {

    private static SensorManager sensorService;
    private static Sensor sensor;
    private static boolean _isSensorOn = false;
    private static float _direction;

    private static SensorEventListener mySensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // For an orientation sensor, values[0] is the azimuth in degrees. Only that value is
            // kept.
            _direction = event.values[0];
        }
    };

    public static void requestUpdateSensor() {
        try {
            // Needs CellicaDatabase.contextForLog to be set already. Any failure, including a null
            // context or manager, is caught and logged.
            sensorService = (SensorManager) CellicaDatabase.contextForLog.getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorService.getDefaultSensor(Sensor.TYPE_ORIENTATION);

            if (sensor != null) {
                sensorService.registerListener(mySensorEventListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
                
                // The flag is set only after registration, so readers never use a heading before
                // the listener exists.
                _isSensorOn = true;
            } else {
                logHandler.getInstance().appendLogEntry("<DHndlr.UD_1><SensorNull>");
            }
        } catch (Exception e) {
            logHandler.getInstance().appendLogEntry("<DHndlr.UD>" + e.toString());
        }
    }

    public static void requestRemoveSensor() {
        _isSensorOn = false;

        if (sensorService != null) {
            sensorService.unregisterListener(mySensorEventListener);
        }
    }

    public static String getSensorDirection() {
        String _sensorDirection = "";

        // Before registration, or after removal, the result is empty even if _direction still
        // holds an old reading.
        if (!_isSensorOn) {
            return _sensorDirection;
        }
        
        // The sectors are uneven. For example, 350 and 10 both give North, 339 gives North West
        // and 160 gives South. A value outside 0–360 matches no branch and leaves the empty
        // string.
        if ((_direction >= 0 && _direction < 23) ||
                (_direction >= 340 && _direction <= 360)) {   //---0 degree---
            _sensorDirection = "North";
        } else if (_direction >= 23 && _direction < 68) {
            _sensorDirection = "North East";
        } else if (_direction >= 68 && _direction < 113) {
            _sensorDirection = "East";
        } else if (_direction >= 113 && _direction < 160) {
            _sensorDirection = "South East";
        } else if (_direction >= 160 && _direction < 203) {
            _sensorDirection = "South";
        } else if (_direction >= 203 && _direction < 249) {
            _sensorDirection = "South West";
        } else if (_direction >= 249 && _direction < 293) {
            _sensorDirection = "West";
        } else if (_direction >= 293 && _direction < 340) {
            _sensorDirection = "North West";
        }
        
        return _sensorDirection;
    }
}
