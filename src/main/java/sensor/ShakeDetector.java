/*
 * Classifies device orientation from the x and y values of each sensor event and reports it to
 * callback. The callback must be set to a ShakeHandler before events arrive.
 */
package sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.briletia.msebroker.activities.BaseActivity.ShakeHandler;

public class ShakeDetector implements SensorEventListener {
    public interface ShakeCallback {
    }
    public static ShakeDetector instance;
    public SensorEventListener listener;
    public SensorManager sensorManager;
    public ShakeCallback callback;

    public ShakeDetector(Context context) {
        this.listener = this;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];

        // Portrait when x lies strictly between -5 and 5 and y is beyond ±5; landscape when y lies
        // in that band and x is beyond it. For example, x 0.5 with y 9.6 gives portrait, x 9.7
        // with y 0.3 gives landscape, and x 6 with y 6 gives neither.
        if ((x < 5 && x > -5 && y > 5) || (x < 5 && x > -5 && y > 5) || (x < 5 && x > -5 && y < -5)) {
            ((ShakeHandler) callback).onPortrait();
        } else if ((x < -5 && y < 5 && y > -5) || (x > 5 && y < 5 && y > -5)) {
            ((ShakeHandler) callback).onLandscape();
        }
    }


}
