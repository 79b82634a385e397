/*
 * Reports device elevation and compass azimuth to registered listeners from accelerometer and
 * magnetic-field readings. getInstance supplies a single shared instance that holds the
 * SensorManager, and startListening registers it for both sensors. Each event smooths that
 * sensor's values with lowPass, then the latest values of both sensors are combined into a
 * rotation matrix and orientation angles. Listeners in the shared set are called on every event
 * that yields a valid matrix, until stopListening unregisters.
 */
package vendor.ads.video.tracking;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import vendor.ads.video.common.DebugFlags;

import java.util.HashSet;

public class OrientationTracker  implements SensorEventListener
{
    /**
     * Elevation comes from the filtered accelerometer z value, and azimuth is orientation angle
     * zero converted to degrees.
     */
    public interface OrientationListener
    {
        public void onOrientationChanged(double elevation, double azimuth);
    }
    protected final String tag = OrientationTracker.class.getSimpleName();

    /**
     * A HashSet ignores duplicate adds; a null entry is allowed but is skipped when notifying.
     */
    private HashSet<OrientationListener> listeners;
    private SensorManager sensorManager;

    /**
     * These arrays start as zeros, so the filtered values ramp up from zero over the first events.
     */
    private float[] magnetic; //for magnetic field data
    private float[] accelerometer; //for accelerometer data
    /**
     * Filled in place by getRotationMatrix as a 3x3 matrix.
     */
    private float[] rotationMatrix;

    private static OrientationTracker instance = null;

    private OrientationTracker()
    {
        this.magnetic = new float[3];

        this.accelerometer = new float[3];

        this.rotationMatrix = new float[9];

        this.listeners = new HashSet<OrientationListener>();
    }

    /**
     * Creates and wires up the instance on the first call only; a Context passed on a later call
     * is ignored.
     */
    public static OrientationTracker getInstance(Context ctx)
    {
        if(instance == null)
        {
            instance = new OrientationTracker();
            instance.initSensors(ctx);
        }

        return instance;
    }

    private void initSensors(Context ctx)
    {
        try
        {
            // Only the service lookup happens here; the sensors themselves are fetched in
            // startListening.
            this.sensorManager = (SensorManager)ctx.getSystemService(Context.SENSOR_SERVICE);
        }
        catch(Exception ex)
        {
            if(DebugFlags.debug) Log.d(tag, "Either Accelerometer or Magnetic Field sensors not available");
        }
    }

    public void startListening()
    {
        try
        {
            // Both sensors run at the normal rate; a failure here is caught and logged only when
            // DebugFlags.debug is set.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        }
        catch(Exception ex)
        {
            if(DebugFlags.debug) Log.d(tag, "Either Accelerometer or Magnetic Field sensors not available");
        }
    }

    public void stopListening()
    {
        if(sensorManager != null)
        {
            // Removes this listener from all sensors it was registered for.
            sensorManager.unregisterListener(this);
        }
    }

    public void onSensorChanged(SensorEvent event)
    {
        switch (event.sensor.getType())
        {
            case Sensor.TYPE_MAGNETIC_FIELD:
            {
                // The clone keeps the event's own array from being stored, and lowPass then
                // updates the stored array in place.
                magnetic = lowPass(event.values.clone(), magnetic);
                break;
            }
            case Sensor.TYPE_ACCELEROMETER:
            {
                accelerometer = lowPass(event.values.clone(), accelerometer);
                break;
            }
        }

        // Runs after either sensor updates, using the latest values of both; when
        // getRotationMatrix returns false no listener is called.
        if (accelerometer != null && magnetic != null && SensorManager.getRotationMatrix(rotationMatrix, null, accelerometer, magnetic))
        {
            final float[] orientation = new float[3];
            SensorManager.getOrientation(rotationMatrix, orientation);

            new Thread(new Runnable() {
                public void run()
                {
                    for(OrientationListener ol : listeners)
                    {
                        if(ol != null)
                            ol.onOrientationChanged(-accelerometer[2] * 0.101972 , Math.toDegrees(orientation[0]));
                    }
                }
            }).run();
        }
    }

    public void addListener(OrientationListener listener)
    {
        this.listeners.add(listener);
    }

    public void removeListener(OrientationListener listener)
    {
        this.listeners.remove(listener);
    }

    protected float[] lowPass( float[] input, float[] output )
    {
        // Each call moves the stored value 14% of the way toward the new reading; stored 0 with
        // reading 10 gives 1.4, then another 10 gives 1.4 + 0.14 × 8.6 = 2.604.
        final float ALPHA = 0.14f;
        // With no previous values, the raw reading is taken as it is.
        if ( output == null )
        {
            return input;
        }
        for ( int i = 0; i < input.length; i++ )
        {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }
}
