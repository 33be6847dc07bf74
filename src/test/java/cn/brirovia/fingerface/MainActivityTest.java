/*
 * Robolectric tests of the start screen. They check that the manifest launches it with the
 * AdcApplication class, that settings and camera open their screens without finishing this one,
 * and that the album path sends an image pick request. A returned Uri must reach the preview, and
 * a result without data or a device without a gallery must end in the matching toast.
 */
package cn.brirovia.fingerface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /**
     * Opens the source chooser, checks its title, then taps entry which (0 camera, 1 album).
     */
    private void chooseSource(int which) {
        activity.findViewById(R.id.main_start).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.select_picture), shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(which);
    }

    @Test
    public void theManifestLaunchesMainActivityWithItsApplication() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so this checks the launcher entry and the
        // declared Application class together.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(app instanceof AdcApplication);
    }

    @Test
    public void settingsButtonOpensSetActivity() {
        activity.findViewById(R.id.btn_setting).performClick();
        assertEquals(SetActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Opening settings keeps the start screen in the back stack.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cameraChoiceOpensTheCamera() {
        chooseSource(0);
        assertEquals(OldCameraActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void albumChoiceAsksForAnImageAndPreviewsTheOneReturned() {
        chooseSource(1);
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next started intent.
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        assertEquals("image/*", pick.getType());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Delivers RESULT_OK for the recorded pick intent, as if the gallery had chosen this
        // content Uri; the preview intent must carry the same Uri as data.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Intent preview = shadow.getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(picture, preview.getData());

        chooseSource(1);
        // A second pick answered with an empty intent: nothing is started and the error toast is
        // shown.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertNull(shadow.getNextStartedActivity());
        assertEquals(activity.getString(R.string.get_picture_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumChoiceWithoutAGalleryToasts() {
        // Makes startActivity throw ActivityNotFoundException when no activity matches the intent,
        // as on a device without a gallery app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        chooseSource(1);
        assertNull(shadow.getNextStartedActivity());
        assertEquals(activity.getString(R.string.not_gallery), ShadowToast.getTextOfLatestToast());
    }
}
