package cn.brirovia.fingerface;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host does: the manifest's launcher activity with its Application, a back
 * camera on the device, and a picture of the first screen in target/start.png. Run it by name
 * (see the README); it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera is registered at id 0 before launch, so the app finds one when it starts.
        ShadowCamera.addCameraInfo(0, back);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is read from the manifest, not named here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // The launch intent is passed so the activity receives it as it would from the home
        // screen.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        // setup() has laid out the window, so the decor view has a size to draw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The target folder must already exist, because FileOutputStream does not create folders.
        File out = new File("target", "start.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Started " + activity.getClass().getName() + " in "
                + activity.getApplication().getClass().getName() + "; first screen: " + out.getAbsolutePath());
    }
}
