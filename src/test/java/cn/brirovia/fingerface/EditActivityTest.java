/*
 * Robolectric tests of the editing screen, drawn with native graphics. Setup stores a green crop
 * in RectBitmap.rectBmp before the activity is built, then finds the EditView. The tests read the
 * view's private state (sticker list, selected index, background bitmap, matrix) by reflection and
 * drive it with synthetic touches, clicks and dialog buttons. They cover adding, moving, turning,
 * deleting, copying and clearing stickers, storing default stickers once, the second picture
 * table, refitting the background after a relayout, and the leave prompts.
 */
package cn.brirovia.fingerface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cn.brirovia.fingerface.bean.Expression;
import cn.brirovia.fingerface.bean.RectBitmap;
import cn.brirovia.fingerface.db.DBAdapter;
import cn.brirovia.fingerface.db.ManageDB;
import cn.brirovia.fingerface.utils.Constant;
import cn.brirovia.fingerface.utils.ImageUtil;
import cn.brirovia.fingerface.view.EditView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    private EditActivity activity;
    private EditView editView;

    @Before
    public void setUp() {
        // The crop must be in the static field before the activity is built, because the screen
        // takes its picture from there; the solid green lets the first test find the picture
        // inside the drawn frame.
        Bitmap crop = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        crop.eraseColor(Color.GREEN);
        RectBitmap.rectBmp = crop;
        activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        // Runs the work the activity posted during setup, so the view has its size before the
        // tests read its width and height.
        shadowOf(Looper.getMainLooper()).idle();
        editView = (EditView) activity.findViewById(R.id.edit_panel);
    }

    /**
     * Reflection returns Object, so the list cast is unchecked.
     */
    @SuppressWarnings("unchecked")
    private List<Expression> stickers() throws Exception {
        // These helpers depend on the private field names in EditView; renaming a field there
        // makes them throw NoSuchFieldException.
        Field list = EditView.class.getDeclaredField("expressionList");
        list.setAccessible(true);
        return (List<Expression>) list.get(editView);
    }

    private int selected() throws Exception {
        Field current = EditView.class.getDeclaredField("currentExpression");
        current.setAccessible(true);
        return current.getInt(editView);
    }

    private void touch(int action, float x, float y) {
        // Each event has downTime 0, the current uptime and no meta state.
        editView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        // A drag is a single move between down and up, so the view receives the whole displacement
        // in one step.
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private ViewGroup thumbnails() {
        return (ViewGroup) activity.findViewById(R.id.edit_face);
    }

    @Test
    public void stickersAreAddedMovedTurnedDeletedAndCopied() throws Exception {
        // The default rows for "head"/"face" already match Constant.FACE in number right after
        // setup.
        assertEquals(Constant.FACE.length, defaultStickers("head", "face"));
        Bitmap shown = Bitmap.createBitmap(editView.getWidth(), editView.getHeight(), Bitmap.Config.ARGB_8888);
        // The view is drawn into an offscreen bitmap. A pixel 5 px inside the top left corner of
        // the ImageUtil frame being green shows that the crop is drawn inside that frame.
        editView.draw(new android.graphics.Canvas(shown));
        RectF frame = ImageUtil.adjustRectPoint(editView.getWidth(), editView.getHeight());
        assertEquals(Color.GREEN, shown.getPixel((int) frame.left + 5, (int) frame.top + 5));

        // head: face / hair / other; a sub-category shows its thumbnails, a thumbnail adds a sticker
        click(R.id.expression);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_face_relative).getVisibility());
        ViewGroup sub = (ViewGroup) activity.findViewById(R.id.sub_category);
        // The head category shows three sub-category buttons, and the first one lists one
        // thumbnail per Constant.FACE entry.
        assertEquals(3, sub.getChildCount());
        sub.getChildAt(0).performClick();
        assertEquals(Constant.FACE.length, thumbnails().getChildCount());
        thumbnails().getChildAt(0).performClick();
        click(R.id.hair);
        assertEquals(Constant.BODIES.length, thumbnails().getChildCount());
        thumbnails().getChildAt(0).performClick();
        // One thumbnail from face and one from hair give two stickers, and the newest, at index 1,
        // is selected.
        assertEquals(2, stickers().size());
        assertEquals(1, selected());

        // drag the selected sticker by its frame to the middle of the picture
        Expression sticker = stickers().get(1);
        float[] c = sticker.getCenterPoint();
        // The sticker is grabbed at its centre, so its centre should land on the frame's centre to
        // within half a pixel.
        drag(c[0], c[1], frame.centerX(), frame.centerY());
        c = sticker.getCenterPoint();
        assertEquals(frame.centerX(), c[0], 0.5f);
        assertEquals(frame.centerY(), c[1], 0.5f);

        // the rotate handle (frame's lower right corner) turned a quarter and pulled out twice as far
        float half = Expression.backgroundWH[0] / 2f;
        // Worked offsets from the centre: the finger goes down at (+half, +half), the rotate
        // handle, and lets go at (-2·half, +2·half). The lower right diagonal becomes the lower
        // left one, a quarter turn, and the distance grows from √2·half to 2√2·half, so the
        // sticker doubles in size.
        drag(c[0] + half, c[1] + half, c[0] - 2 * half, c[1] + 2 * half);
        assertTrue(sticker.isTouchedRotate(c[0] - 2 * half, c[1] + 2 * half));
        // A point at 0.9 of the sticker's width right of the centre still hits it, which checks
        // that the sticker grew.
        assertTrue(sticker.isTouchedExpression(c[0] + sticker.getExpressionWidth() * 0.9f, c[1]));

        // the delete handle followed to the upper right corner
        touch(MotionEvent.ACTION_DOWN, c[0] + 2 * half, c[1] - 2 * half);
        touch(MotionEvent.ACTION_UP, c[0] + 2 * half, c[1] - 2 * half);
        assertEquals(1, stickers().size());
        assertFalse(stickers().contains(sticker));

        // a long press on the other sticker offers top, bottom, copy, delete; copy adds a turned copy
        Expression face = stickers().get(0);
        float[] f = face.getCenterPoint();
        touch(MotionEvent.ACTION_DOWN, f[0], f[1]);
        // Advancing the looper clock past the long-press timeout makes the view's long-press
        // callback fire and open the menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(menu).getItems();
        // The items are checked by index 0, 2 and 3; index 1 (bottom) is not asserted.
        assertEquals(activity.getString(R.string.top), items[0].toString());
        assertEquals(activity.getString(R.string.copy), items[2].toString());
        assertEquals(activity.getString(R.string.delete), items[3].toString());
        // Copy appends a new sticker and selects it, and only its x centre is compared with the
        // original's.
        shadowOf(menu).clickOnItem(2);
        assertEquals(2, stickers().size());
        assertEquals(1, selected());
        f = stickers().get(1).getCenterPoint();
        assertEquals(face.getCenterPoint()[0], f[0], 0.5f);

        // clear asks, then removes all
        click(R.id.clear);
        AlertDialog clear = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clear removes stickers only after its dialog's positive button, and the looper is idled
        // so the dialog handling completes before the count is read.
        clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, stickers().size());

        click(R.id.edit_finish);
        // Finishing opens SaveActivity; getNextStartedActivity returns the intent the activity
        // started.
        assertEquals(SaveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the sticker database through ManageDB, counts the default rows for one category and
     * sub-category, and closes it again.
     */
    private int defaultStickers(String category, String subCategory) {
        ManageDB db = new ManageDB(activity);
        db.openDB();
        int n = db.getDefaultData(category, subCategory).size();
        db.closeDB();
        return n;
    }

    @Test
    public void defaultStickersAreStoredOnce() {
        // Building a second EditActivity leaves both counts unchanged, so the defaults are not
        // inserted again.
        Robolectric.buildActivity(EditActivity.class).setup();
        assertEquals(Constant.FACE.length, defaultStickers("head", "face"));
        assertEquals(Constant.BODIES.length, defaultStickers("deco", "body"));
    }

    @Test
    public void theOtherPictureTableLivesBesideTheStickers() throws Exception {
        // Writes one id to the DBAdapter table and reads back exactly that list; the sticker count
        // staying the same shows the two stores do not disturb each other.
        DBAdapter flags = new DBAdapter(activity);
        flags.initData("face", new int[] {R.drawable.face_10});
        assertEquals(List.of(R.drawable.face_10), flags.getAllPicIds("face"));
        assertEquals(Constant.FACE.length, defaultStickers("head", "face"));
    }

    @Test
    public void theBackgroundFitsTheViewAfterASecondSizeChange() throws Exception {
        // Lays the view out again at half the width and a third of the height. The background's
        // bounds, mapped through editMatrix, must now end at the new size, so the matrix has to
        // follow the second size change.
        editView.layout(0, 0, editView.getWidth() / 2, editView.getHeight() / 3);
        Field background = EditView.class.getDeclaredField("backgroundBmp");
        Field matrix = EditView.class.getDeclaredField("editMatrix");
        background.setAccessible(true);
        matrix.setAccessible(true);
        Bitmap bitmap = (Bitmap) background.get(editView);
        RectF drawn = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        ((android.graphics.Matrix) matrix.get(editView)).mapRect(drawn);
        assertEquals(editView.getWidth(), drawn.right, 0.5f);
        assertEquals(editView.getHeight(), drawn.bottom, 0.5f);
    }

    @Test
    public void leavingAsksWhileThePictureIsUnsaved() {
        // While the picture is unsaved, going back to the start screen shows a prompt and starts
        // nothing until its positive button is pressed. It then opens MainActivity and finishes.
        click(R.id.edit_index);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesAtOnceAfterASave() {
        // Marking the picture as saved turns off the prompt, so Back leaves at once.
        editView.setAlertSaveDialog(false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDialogClosedWithBackLetsTheOtherOpen() {
        // The clear dialog is closed with Back, and a cancelled prompt follows later. Each dialog
        // closed without a button must still let the next dialog open, and the activity must stay
        // open.
        click(R.id.clear);
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.edit_index);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.is_save), shadowOf(prompt).getMessage().toString());
        prompt.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.clear);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
