/*
 * Robolectric tests of the crop screen with native graphics. Setup writes a 200x100 picture, red
 * on the left and blue on the right, as PNG bytes and to a cache file. The open helper builds the
 * screen with a Uri as intent data, and confirm presses the OK button and returns the crop left in
 * RectBitmap.rectBmp. The tests check the crop size and content, the guide shown before the first
 * edit only, dragging and the rotate icon, an unreadable file, and a newer target SDK.
 */
package cn.brirovia.fingerface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import cn.brirovia.fingerface.bean.RectBitmap;
import cn.brirovia.fingerface.utils.ImageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    private File pictureFile;
    private byte[] picturePng;

    /** A 200 x 100 picture: red left half, blue right half. */
    @Before
    public void setUp() throws Exception {
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // Columns 100 to 199 turn blue, so the split lies exactly at the picture's middle.
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                picture.setPixel(x, y, Color.BLUE);
            }
        }
        // The PNG bytes are kept to serve a content Uri through the resolver and are also written
        // to a file for file Uris.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        picturePng = png.toByteArray();
        pictureFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(pictureFile)) {
            out.write(picturePng);
        }
    }

    /**
     * The Uri goes in as intent data, the same way MainActivity and the camera screen pass it.
     */
    private PreviewActivity open(Uri uri) {
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).setData(uri)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void touch(View view, int action, float x, float y) {
        // Both downTime and eventTime are 0 here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static Bitmap confirm(PreviewActivity activity) {
        activity.findViewById(R.id.zoom_sure_btn).performClick();
        return RectBitmap.rectBmp;
    }

    @Test
    public void confirmCropsTheFrameAndOpensTheGuideOnlyTheFirstTime() {
        Uri album = Uri.parse("content://media/external/images/media/3");
        // Registering a stream for a content Uri makes the screen read the picture through the
        // content resolver; the later opens use file Uris.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(album, new ByteArrayInputStream(picturePng));
        PreviewActivity activity = open(album);
        View view = activity.findViewById(R.id.zoom_view);
        RectF frame = ImageUtil.adjustRectPoint(view.getWidth(), view.getHeight());

        Bitmap crop = confirm(activity);
        // The crop takes the frame's width and height, truncated to whole pixels.
        assertEquals((int) frame.width(), crop.getWidth());
        assertEquals((int) frame.height(), crop.getHeight());
        // the picture is scaled to the view's width from the frame's corner: red, then blue
        assertEquals(Color.RED, crop.getPixel(10, 10));
        // Converts a view x to crop x by subtracting frame.left. For example, with a 400 px wide
        // view and frame.left 40, crop x 260 is view x 300, right of the split at 200.
        assertEquals(Color.BLUE, crop.getPixel(view.getWidth() * 3 / 4 - (int) frame.left, 10));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The guide is built from the intent the preview sent. Its button opens the editor and
        // finishes, and the crop object in RectBitmap.rectBmp stays the same one.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        guide.findViewById(R.id.yindao_bt).performClick();
        assertEquals(EditActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertEquals(crop, RectBitmap.rectBmp);

        // On the second confirm the editor opens directly, and the "finger_preference" file holds
        // "open_guide_key", the mark that the guide was seen.
        PreviewActivity again = open(Uri.fromFile(pictureFile));
        confirm(again);
        assertEquals(EditActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("finger_preference", Context.MODE_PRIVATE)
                .contains("open_guide_key"));
    }

    @Test
    public void dragAndRotateChangeWhatTheCropHolds() {
        PreviewActivity activity = open(Uri.fromFile(pictureFile));
        View view = activity.findViewById(R.id.zoom_view);
        RectF frame = ImageUtil.adjustRectPoint(view.getWidth(), view.getHeight());

        // drag the picture left by a quarter of the view: blue reaches the frame's corner
        float y = frame.centerY();
        // A single move carries the whole drag, and confirm then samples the crop near its top
        // left corner.
        touch(view, MotionEvent.ACTION_DOWN, frame.centerX(), y);
        touch(view, MotionEvent.ACTION_MOVE, frame.centerX() - view.getWidth() / 2f, y);
        touch(view, MotionEvent.ACTION_UP, frame.centerX() - view.getWidth() / 2f, y);
        assertEquals(Color.BLUE, confirm(activity).getPixel(10, 10));

        // a tap on the rotate icon turns the picture a quarter about its centre
        Bitmap before = confirm(open(Uri.fromFile(pictureFile))).copy(Bitmap.Config.ARGB_8888, false);
        // Each shot uses a fresh activity, so both crops start from the same placement. Copying
        // the first crop keeps its pixels apart from whatever the next confirm leaves in
        // RectBitmap.rectBmp. A down 2 px inside the frame's upper right corner hits the rotate
        // icon.
        PreviewActivity turned = open(Uri.fromFile(pictureFile));
        touch(turned.findViewById(R.id.zoom_view), MotionEvent.ACTION_DOWN, frame.right - 2, frame.top + 2);
        Bitmap after = confirm(turned);
        assertNotEquals(before.getPixel(10, 10), after.getPixel(10, 10));
    }

    @Test
    public void aPictureThatCannotBeReadGivesAnEmptyCropAndTurnsNothing() throws Exception {
        // Text bytes under a .png name fail to decode. The rotate tap must not throw, and the crop
        // is transparent. With no earlier confirm in this test, the guide still follows.
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        PreviewActivity activity = open(Uri.fromFile(text));
        View view = activity.findViewById(R.id.zoom_view);
        RectF frame = ImageUtil.adjustRectPoint(view.getWidth(), view.getHeight());
        touch(view, MotionEvent.ACTION_DOWN, frame.right - 2, frame.top + 2);

        assertEquals(Color.TRANSPARENT, confirm(activity).getPixel(10, 10));
        assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsEditorAndCropOpenWhenTheAppTargetsANewerPlatform() {
        // The app's target SDK is raised to N before the screens are built; settings, editor and
        // preview must all start, and confirm must still lead to the guide.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        Robolectric.buildActivity(SetActivity.class).setup();
        Robolectric.buildActivity(EditActivity.class).setup();
        PreviewActivity activity = open(Uri.fromFile(pictureFile));
        confirm(activity);
        assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
