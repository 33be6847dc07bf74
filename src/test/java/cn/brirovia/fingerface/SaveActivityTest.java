/*
 * Robolectric tests of the save screen. setUp puts a green 120x90 crop into RectBitmap, starts
 * EditActivity, adds a sticker to its edit view, and works out the frame that
 * ImageUtil.adjustRectPoint gives for that view's size. Each test then opens SaveActivity, clicks
 * its buttons and polls with waitUntil until a result appears. Results are checked in files on
 * external storage, toasts, broadcast intents, started activities and dialogs.
 */
package cn.brirovia.fingerface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.ImageView;

import cn.brirovia.fingerface.bean.RectBitmap;
import cn.brirovia.fingerface.utils.ImageUtil;
import cn.brirovia.fingerface.view.EditView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityTest {

    /**
     * Kept so homeAsksBeforeLeavingUnsavedWork can check that the editor finishes along with the
     * save screen.
     */
    private EditActivity editor;
    /**
     * The saved picture's width and height must equal this rectangle's, truncated to int.
     */
    private RectF frame;

    @Before
    public void setUp() {
        // 120x90 so that the corner pixels (2,2) and (117,87) checked in the first test both fall
        // inside the green crop.
        Bitmap crop = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        crop.eraseColor(Color.GREEN);
        // Set before EditActivity is built, because the tests expect this crop to appear in the
        // saved picture.
        RectBitmap.rectBmp = crop;
        editor = Robolectric.buildActivity(EditActivity.class).setup().get();
        // Runs the work posted to the main looper before the edit view's width and height are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        EditView editView = EditActivity.editView;
        // The expected colour of this sticker, 0xFFE0858A, is searched for among the saved pixels.
        editView.addExpression(R.drawable.face_10);
        frame = ImageUtil.adjustRectPoint(editView.getWidth(), editView.getHeight());
    }

    /** The save and share work runs on a thread of its own; the answer comes back to the main looper. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Ten-second deadline. Each pass lets the main looper run, checks the condition, and waits
        // 20 ms before the next check.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails the test once the deadline has passed, instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Before any toast the latest text is null, and text.equals(null) is false, so the wait
        // continues.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private SaveActivity open() {
        return Robolectric.buildActivity(SaveActivity.class).setup().get();
    }

    private static File[] saved(String folder) {
        File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
        // listFiles gives null when the folder does not exist, so an empty array lets callers
        // check length without a null test.
        return files == null ? new File[0] : files;
    }

    @Test
    public void saveWritesThePictureOnceIntoTheFolderSetInSettings() throws Exception {
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        // The same key that aRefusedFolderSavesAndSharesNothingAndTellsTheUser writes straight
        // into shared preferences.
        EditTextPreference folder = (EditTextPreference) settings.findPreference("set_picture_path");
        assertEquals("/sdcard/fingerface", folder.getSummary().toString());
        // Calls the change listener by hand, as a user's edit would, and stores the text only if
        // the listener accepts it.
        if (folder.getOnPreferenceChangeListener().onPreferenceChange(folder, "faces")) {
            folder.setText("faces");
        }
        assertEquals("/sdcard/faces", folder.getSummary().toString());

        SaveActivity activity = open();
        ImageView preview = (ImageView) activity.findViewById(R.id.save_zoom_image);
        waitUntil(() -> preview.getDrawable() instanceof BitmapDrawable);
        // The preview is expected at half the frame width. The delta of 1 allows for rounding in
        // either halving.
        assertEquals((int) frame.width() / 2, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth(), 1);

        activity.findViewById(R.id.save_album).performClick();
        // Waits for both the file and a toast, because the toast's text is compared to the file's
        // path next.
        waitUntil(() -> saved("faces").length == 1 && ShadowToast.getTextOfLatestToast() != null);
        File file = saved("faces")[0];
        assertEquals(file.getPath(), ShadowToast.getTextOfLatestToast());
        // The name is eight digits, an underscore, six digits, then _FingerFace.png.
        assertTrue(file.getName().matches("\\d{8}_\\d{6}_FingerFace\\.png"));
        BitmapFactory.Options png = new BitmapFactory.Options();
        Bitmap picture = BitmapFactory.decodeFile(file.getPath(), png);
        assertEquals("image/png", png.outMimeType);
        assertEquals((int) frame.width(), picture.getWidth());
        assertEquals((int) frame.height(), picture.getHeight());
        // the crop in the corner (a sticker covers one of these two at most) and the sticker's colour
        assertTrue(picture.getPixel(2, 2) == Color.GREEN || picture.getPixel(117, 87) == Color.GREEN);
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        // Scans every pixel for the sticker's colour, because where the sticker lands is not
        // fixed.
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel == 0xFFE0858A));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast must be the media-scan request for the new file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(Uri.fromFile(file), broadcasts.get(broadcasts.size() - 1).getData());

        activity.findViewById(R.id.save_album).performClick();
        // Waits more than one second, so that a second save would get a new name with a later time
        // rather than overwrite the first file.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        // The unchanged picture is still saved only once.
        assertEquals(1, saved("faces").length);

        // back to the editor, which no longer asks about saving
        activity.findViewById(R.id.save_back1).performClick();
        assertTrue(activity.isFinishing());
        // After going back, the editor no longer asks about saving.
        assertFalse(EditActivity.editView.isAlertSaveDialog());
    }

    @Test
    public void shareSavesFirstAndSendsThePng() throws Exception {
        SaveActivity activity = open();
        activity.findViewById(R.id.share_picture).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        File file = saved("fingerface")[0];
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aRefusedFolderSavesAndSharesNothingAndTellsTheUser() throws Exception {
        // Writes the setting straight into the default preferences file (package name plus
        // "_preferences"), past the preference's change listener, so "../x" reaches SaveActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("cn.brirovia.fingerface_preferences",
                Context.MODE_PRIVATE).edit().putString("set_picture_path", "../x").commit();
        SaveActivity activity = open();
        // Counted now so the test can show that no media-scan broadcast follows.
        int broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();

        activity.findViewById(R.id.save_album).performClick();
        waitForToast(activity.getString(R.string.error));
        // Clears the latest toast so that the second wait sees a new one from the share.
        ShadowToast.reset();
        activity.findViewById(R.id.share_picture).performClick();
        waitForToast(activity.getString(R.string.error));

        // "../x" would name a folder x beside the external storage directory, and it must not be
        // created.
        assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile(), "x").exists());
        assertEquals(broadcasts, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFullDiskSavesNothingAndTellsTheUser() throws Exception {
        // the names the next seconds' pictures get lead to a full device
        File folder = new File(Environment.getExternalStorageDirectory(), "fingerface");
        folder.mkdirs();
        long now = System.currentTimeMillis();
        for (int second = 0; second < 10; second++) {
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(now + second * 1000L));
            Files.createSymbolicLink(new File(folder, name + "_FingerFace.png").toPath(), Paths.get("/dev/full"));
        }
        SaveActivity activity = open();
        int broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();

        activity.findViewById(R.id.save_album).performClick();
        waitForToast(activity.getString(R.string.error));
        assertEquals(broadcasts, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        // Ten links were made, so nine left means the one the save wrote through is expected to be
        // gone after the failure.
        assertEquals(9, saved("fingerface").length);
    }

    @Test
    public void homeAsksBeforeLeavingUnsavedWork() {
        SaveActivity activity = open();
        // The home button first shows a prompt instead of starting an activity.
        activity.findViewById(R.id.save_index).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming starts MainActivity and finishes both this screen and the editor.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(editor.isFinishing());
    }
}
