/*
 * Robolectric tests of the old camera screen, using native graphics and a YUV image shadow. Setup
 * registers a back camera with id 0 and a front camera with id 1, resets the shared Kamera
 * singleton to the back camera and adds an accelerometer. One test tilts the device upside down,
 * shoots, feeds a synthetic NV21 preview frame and checks the turned picture written to the temp
 * file. The other tests cover asking for the front camera's sizes, the torch toggle and switching
 * cameras.
 */
package cn.brirovia.fingerface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import cn.brirovia.fingerface.oldcamera.Kamera;
import cn.brirovia.fingerface.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowYuvImage.class)
public class OldCameraActivityTest {

    private Sensor accelerometer;

    @Before
    public void setUp() {
        // Camera id 0 is the back camera and id 1 the front one; the switch test checks these ids
        // through getLastOpenedCameraId.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // The camera outlives its screens; each test starts on the back camera.
        Kamera.getInstance().resetCurrentCamera();
        // Registers a shadow accelerometer, so the test can later send tilt events to whatever
        // listener the screen registers.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(accelerometer);
    }

    private OldCameraActivity start() {
        ActivityController<OldCameraActivity> controller = Robolectric.buildActivity(OldCameraActivity.class).setup();
        // Runs the work posted during setup, so the camera is already previewing when a test
        // inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void shootWritesTheTurnedPictureAndOpensThePreview() throws Exception {
        OldCameraActivity activity = start();
        Camera camera = Kamera.getInstance().getCamera();
        assertTrue(shadowOf(camera).isPreviewing());
        // upside down: the picture is turned by 270 degrees
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0, -SensorManager.GRAVITY_EARTH, 0}).build());

        activity.findViewById(R.id.btn_shoot).performClick();
        // Shooting shows the progress view and requests autofocus. Reporting focus success and
        // advancing 500 ms lets the delayed work run before the preview frame arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // a preview frame whose upper half is white and lower half black
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width·height luma bytes followed by width·height/2 interleaved chroma bytes.
        // For 640x480 that is 307200 + 153600 = 460800 bytes. Luma 235 is video-range white and 16
        // is black; chroma 128 is neutral, so the frame is grey-scale.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, size.width * size.height / 2, size.width * size.height, (byte) 16);
        Arrays.fill(nv21, 0, size.width * size.height / 2, (byte) 235);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        // Delivers the frame as if the camera produced it. The screen then writes the picture,
        // opens the preview and finishes.
        shadowOf(camera).invokePreviewCallback(nv21);

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the file Uri of the temp picture from Utils.createTmpPic.
        assertEquals(Uri.fromFile(Utils.createTmpPic()), preview.getData());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.save_complete), ShadowToast.getTextOfLatestToast());

        Bitmap picture = BitmapFactory.decodeFile(Utils.createTmpPic().getPath());
        // Width and height are swapped, so the frame was turned a quarter. The white upper half of
        // the frame ends up on the left, which the red channel at one quarter and three quarters
        // of the width confirms.
        assertEquals(size.height, picture.getWidth());
        assertEquals(size.width, picture.getHeight());
        int middle = picture.getHeight() / 2;
        assertTrue(Color.red(picture.getPixel(picture.getWidth() / 4, middle)) > 200);
        assertTrue(Color.red(picture.getPixel(picture.getWidth() * 3 / 4, middle)) < 50);
    }

    @Test
    public void askingForTheFrontCamerasSizesKeepsTheBackCamera() {
        start();
        // Reading the front camera's supported sizes must leave the back camera current, so
        // getCamera still opens id 0 afterwards.
        assertTrue(Kamera.getInstance().getSupportFrontSize().size() > 0);
        assertFalse(Kamera.getInstance().isFrontCamera());
        Kamera.getInstance().getCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void switchMovesToTheOtherCameraAndFlashTogglesTheTorch() {
        OldCameraActivity activity = start();
        Camera back = Kamera.getInstance().getCamera();
        // The flash starts off, and each click toggles the same back camera between torch and off.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());

        activity.findViewById(R.id.btn_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());
        activity.findViewById(R.id.btn_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());

        // Switching releases the back camera, opens id 1 and starts its preview after the looper
        // runs. A second switch opens id 0 again.
        activity.findViewById(R.id.btn_switch_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Kamera.getInstance().isFrontCamera());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        assertTrue(shadowOf(Kamera.getInstance().getCamera()).isPreviewing());

        activity.findViewById(R.id.btn_switch_camera).performClick();
        assertFalse(Kamera.getInstance().isFrontCamera());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }
}
