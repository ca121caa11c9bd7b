/*
 * Shows a toast for each accelerometer event where the magnitude on any axis exceeds 17. Android
 * reports these readings in m/s² with gravity included, so a device lying still (about 9.8) stays
 * below the limit. A sustained shake fires on several events and shows several toasts.
 */
package com.caldadex.activity.view;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.widget.Toast;

public class ShakeListenerUtils implements SensorEventListener {

    private Activity context;

    public ShakeListenerUtils(Activity context) {
        this.context = context;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        //传感器信息改变时执行该方法
        float[] values = event.values;
        int sensorType = event.sensor.getType();
        // Events from other sensor types are ignored.
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            float x = values[0];
            float y = values[1];
            float z = values[2];
            //判断是否达到了摇一摇的数据动作
            if ((Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17))
                Toast.makeText(context, "yaoyaoyao", 1000).show();
        }

    }
}
