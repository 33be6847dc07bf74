/*
 * Robolectric tests of DeviceOrientation against a shadow SensorManager. setUp starts an empty
 * activity and adds an accelerometer. register builds a DeviceOrientation whose callback appends
 * to reports, and send delivers one reading to the registered listeners. The tests check that a
 * report comes only on a change of tilt, that display rotation shifts the result, and that with a
 * magnetic sensor present the result waits for a magnetic reading.
 */
package com.oblelio.hardware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceOrientationTest {

    /**
     * Standard gravity, about 9.81 m/s², so (0, G, 0) is the device held upright.
     */
    private static final float G = SensorManager.GRAVITY_EARTH;

    private Activity activity;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    /**
     * Every orientation passed to the callback, in order, so repeats would show up here.
     */
    private final List<DeviceOrientation.Orientation> reports = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Only sensors added to the shadow manager can be found by the code under test.
        sensors.addSensor(accelerometer);
    }

    /** Set up as OldCameraActivity does it. */
    private DeviceOrientation register() {
        DeviceOrientation orientation = new DeviceOrientation(activity);
        orientation.setOnOrientation(reports::add);
        orientation.register();
        return orientation;
    }

    private void send(Sensor sensor, float x, float y, float z) {
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[] {x, y, z}).build());
    }

    @Test
    public void withoutMagneticSensorTheAccelerometerTellsTheTiltOnChange() {
        DeviceOrientation orientation = register();

        send(accelerometer, 0, G, 0);      // upright
        // A small z component leaves the tilt unchanged, so no second report is expected.
        send(accelerometer, 0, G, 1);      // still upright: no second report
        send(accelerometer, G, 0, 0);      // left edge down
        send(accelerometer, 0, -G, 0);     // upside down
        send(accelerometer, -G, 0, 0);     // right edge down
        // With gravity mostly along z the device lies flat, and no report is expected.
        send(accelerometer, 0.5f, 1, G);   // lying flat: no tilt

        assertEquals(Arrays.asList(DeviceOrientation.Orientation.D_0, DeviceOrientation.Orientation.D_90,
                DeviceOrientation.Orientation.D_180, DeviceOrientation.Orientation.D_270), reports);

        orientation.unregister();
        send(accelerometer, 0, G, 0);
        // After unregister, readings no longer reach the callback and the count stays at 4.
        assertEquals(4, reports.size());
    }

    @Test
    public void aRotatedDisplayTurnsTheTiltWithIt() {
        // Rotation is set before register. With it, a left-edge-down reading gives D_0 and an
        // upright reading gives D_270.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        register();

        send(accelerometer, G, 0, 0);      // left edge down, as the rotated screen is shown
        send(accelerometer, 0, G, 0);

        assertEquals(Arrays.asList(DeviceOrientation.Orientation.D_0, DeviceOrientation.Orientation.D_270),
                reports);
    }

    @Test
    public void withMagneticSensorTheRotationMatrixDecides() {
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(magnetic);
        register();

        send(accelerometer, 0, G, 0);
        assertEquals(0, reports.size());   // only a magnetic reading starts a calculation
        // A magnetic reading combined with the last accelerometer reading gives the first report,
        // D_0.
        send(magnetic, 0, 20, -40);
        send(accelerometer, G, 0, 0);
        send(magnetic, 0, 20, -40);

        assertEquals(Arrays.asList(DeviceOrientation.Orientation.D_0, DeviceOrientation.Orientation.D_90),
                reports);
    }
}
