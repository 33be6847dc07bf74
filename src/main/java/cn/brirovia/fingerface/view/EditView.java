/*
 * Lets the user place, select, move, rotate, zoom, reorder, copy and delete expression images
 * inside the frame rect over a stretched background, and then export the rect as a PNG file or as
 * a half-size bitmap. Touches pass first to a GestureDetector for long press and then through
 * onTouchEvent, which acts only inside rect. onTouchEvent chooses between deleting, deselecting,
 * dragging or rotate-zooming the expression at currentExpression, or selecting a new one. The list
 * order is the draw order, so the last item is on top. rect is first set in onSizeChanged, so
 * touches, adds and exports need the view to be laid out first.
 */
package cn.brirovia.fingerface.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.brirovia.fingerface.R;
import cn.brirovia.fingerface.bean.Expression;
import cn.brirovia.fingerface.bean.RectBitmap;
import cn.brirovia.fingerface.utils.Constant;
import cn.brirovia.fingerface.utils.ImageUtil;
import cn.brirovia.fingerface.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * 主要用于编辑图片
 * 
 */

public class EditView extends View {

	private int screenWidth;

	private int screenHeight;

	private RectF rect;
	private PointF startPointF = new PointF();

	/**
	 * Index into expressionList of the selected expression, or -1 when none is selected. Each
	 * method that reads the list by this index checks for -1 first or runs only after a selection
	 * was made.
	 */
	private int currentExpression = -1;

	private ArrayList<Expression> expressionList;
	private Bitmap backgroundBmp;

	private Bitmap rectBmp;
	private String picturePath;
	private PaintFlagsDrawFilter pfd;
	private Matrix editMatrix = new Matrix();
	private Matrix expressionMatrix = new Matrix();
	private Matrix backgroundMatrix = new Matrix();
	private Matrix deleteMatrix = new Matrix();
	private Matrix rotateMatrix = new Matrix();

	private float oldAngle;
	private float centerX, centerY;
	private float oldDistance = 0;
	private boolean isAlertSaveDialog = true;

	private GestureDetector gesture;
	private Context context;

	/**
	 * Touch mode for the selected expression: NONE idle, DRAG after a DOWN on its body, ZOOM
	 * rotating and zooming after a DOWN on its rotate handle.
	 */
	private int mode = Constant.NONE;

	public EditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setFocusable(true);
		init(context);

	}

	/**
	 * rectBmp is read from the static RectBitmap field here, so the frame image must be put there
	 * before this view is built.
	 */
	private void init(Context context) {

		pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		rectBmp = RectBitmap.rectBmp;

		backgroundBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.background);

		expressionList = new ArrayList<Expression>();

		gesture = new GestureDetector(new GestureDetector.OnGestureListener() {

			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			public void onShowPress(MotionEvent e) {

			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			// A long press first selects the top-most expression under the finger, and only then
			// opens the menu, so the menu actions always have a valid currentExpression.
			public void onLongPress(MotionEvent e) {
				if (sureSelectedFace(e)) {
					longPressAction();
				}

			}

			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}

			// Returning true on down lets the detector follow the gesture and report a long press
			// later.
			public boolean onDown(MotionEvent e) {
				return true;
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.setDrawFilter(pfd);

		// If backgroundBmp is null, for example after recycleBitmap, drawing throws and the
		// hosting Activity is finished. This assumes the context is an Activity.
		try {
			canvas.drawBitmap(backgroundBmp, editMatrix, null);
		} catch (NullPointerException e) {
			((Activity) context).finish();
		}

		if (rectBmp != null) {
			canvas.setDrawFilter(pfd);
			// The frame is drawn at rect's top-left corner without scaling, so it lines up only if
			// rectBmp is the size of rect.
			canvas.drawBitmap(rectBmp, rect.left, rect.top, null);
		}

		if (expressionList.size() > 0) {
			for (int i = 0; i < expressionList.size(); i++) {
				Expression mFace = expressionList.get(i);
				if (currentExpression > -1 && currentExpression == i) {
					// 绘制选中状态的表情
					mFace.doAllDraw(canvas);
				} else {
					// 绘制非选中的状态的表情
					mFace.doDraw(canvas);
				}
			}
		}

	}

	public boolean isAlertSaveDialog() {
		return isAlertSaveDialog;
	}

	public void setAlertSaveDialog(boolean isAlertSaveDialog) {
		this.isAlertSaveDialog = isAlertSaveDialog;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 整个绘图区域的手势识别
		gesture.onTouchEvent(event);

		float x = event.getX();
		float y = event.getY();

		// Touches outside rect are ignored here but still return true, and the gesture detector
		// has already seen them.
		if (rect.contains(x, y)) {
			// A DOWN on the selected expression's delete handle removes it and clears the
			// selection. The same DOWN then reaches the else branch below, so an expression lying
			// under the finger can be selected at once.
			if (currentExpression > -1 && clearSimpleFace(event)) {
				invalidate();
			}

			if (currentExpression > -1) {

				// A DOWN that misses the rotate handle and the body clears the selection. That
				// touch does not select another expression in the same pass.
				if (!cancelSelected(event)) {
					moveOrZoom(event);
				} else {
					invalidate();
				}
			} else {
				// 没有选中的表情时，尝试选中被点击的表情
				if (sureSelectedFace(event)) {
					invalidate();
				}
			}
		}

		return true;
	}

	/**
	 * The new expression starts at a random spot. The offset range is rect's size minus twice the
	 * expression's. For example, with rect.left 40, rect.right 440 and width 100, dx falls between
	 * 40 and 240.
	 */
	public void addExpression(int resourceId) {
		// 创建一个新的表情对象
		Expression e = new Expression(getResources(), resourceId);

		// 为新加入的表情对象设置一个初始化的位置
		int dx = getRandomNum(rect.left, (rect.width() - e.getExpressionWidth()
				* 2));
		int dy = getRandomNum(rect.top, (rect.height() - e.getExpressionHeight()
				* 2));

		e.initStartPosition(dx, dy);
		expressionList.add(e);
		currentExpression = expressionList.size() - 1;

		if (!isAlertSaveDialog) {
			isAlertSaveDialog = true;
		}

		invalidate();
	}

	/**
	 * Uses the same random placement and selection as the resource-id overload, with the image
	 * read from a Uri.
	 */
	public void addExpression(Context context, Uri uri) {
		// 创建一个新的表情对象
		Expression e = new Expression(context, uri);

		// 为新加入的表情对象设置一个初始化的位置
		int dx = getRandomNum(rect.left, (rect.width() - e.getExpressionWidth()
				* 2));

		int dy = getRandomNum(rect.top, (rect.height() - e.getExpressionHeight()
				* 2));

		e.initStartPosition(dx, dy);
		expressionList.add(e);
		currentExpression = expressionList.size() - 1;

		if (!isAlertSaveDialog) {
			isAlertSaveDialog = true;
		}

		invalidate();
	}

	public void addExpression(Uri uri) {
	}

	public void clearAllElements() {

		// An empty list is left alone and no redraw is made.
		if (expressionList.size() > 0) {
			currentExpression = -1;
			expressionList.clear();
			invalidate();
		}
	}

	/**
	 * 获取坐标与X轴的夹角
	 */
	public float getCurrentDegree(float x, float y, float centerX, float centerY) {
		double delta_x = (centerX - x);
		double delta_y = (centerY - y);
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Gives the straight-line distance. For example, (103,104) to (100,100) gives the square root
	 * of 9 plus 16, which is 5.
	 */
	public float getDistance(float x1, float y1, float centerX, float centerY) {
		float x = centerX - x1;
		float y = centerY - y1;
		return FloatMath.sqrt(x * x + y * y);
	}

	private boolean moveOrZoom(MotionEvent event) {

		Expression e = expressionList.get(currentExpression);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			float x = event.getX();
			float y = event.getY();
			// A DOWN on the rotate handle saves the current matrices and stores the center, angle
			// and distance as the baseline for this gesture. A DOWN on the body saves them and
			// stores the drag start point.
			if (e.isTouchedRotate(x, y)) {
				mode = Constant.ZOOM;
				e.fanzhuanMatrix(expressionMatrix, rotateMatrix, deleteMatrix,
						backgroundMatrix);

				centerX = e.getCenterPoint()[0];
				centerY = e.getCenterPoint()[1];

				oldAngle = getCurrentDegree(x, y, centerX, centerY);

				oldDistance = getDistance(x, y, centerX, centerY);

			} else if (e.isTouchedBackground(x, y)) {
				mode = Constant.DRAG;
				e.fanzhuanMatrix(expressionMatrix, rotateMatrix, deleteMatrix,
						backgroundMatrix);
				startPointF.set(x, y);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			mode = Constant.NONE;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float eventX = event.getX();
			float eventY = event.getY();
			// On each MOVE, the matrices saved at DOWN are passed back through setMatrix before
			// the move is applied, and the offset is measured from startPointF. So a drag is
			// always taken from where it began and not from the last MOVE.
			if (mode == Constant.DRAG) {
				e.setMatrix(expressionMatrix, rotateMatrix, deleteMatrix,
						backgroundMatrix);
				e.moveAction(event.getX(), event.getY(), startPointF);
				invalidate();
			}
			if (mode == Constant.ZOOM) {
				e.setMatrix(expressionMatrix, rotateMatrix, deleteMatrix,
						backgroundMatrix);

				float newAngle = getCurrentDegree(eventX, eventY, centerX,
						centerY);

				// The angle and scale are measured against the DOWN values. For example, a DOWN at
				// 30 degrees and 50 px from the center, then a MOVE at 75 degrees and 75 px, gives
				// 45 degrees and a scale of 1.5.
				float degrees = newAngle - oldAngle;

				float newDistance = getDistance(eventX, eventY, centerX,
						centerY);

				float scale = newDistance / oldDistance;

				e.rotateAndZoom(scale, degrees, centerX, centerY);
				invalidate();
			}

			break;
		}
		}

		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		screenWidth = w;
		screenHeight = h;

		// rect is assigned here and nowhere else, and onTouchEvent, addExpression and both export
		// methods read it.
		rect = ImageUtil.adjustRectPoint(w, h);

		// The background is stretched on each axis to fill the view, so its aspect ratio is not
		// kept. setScale replaces the earlier scale, so each size change starts afresh.
		float sw = (float) w / backgroundBmp.getWidth();
		float sh = (float) h / backgroundBmp.getHeight();

		editMatrix.setScale(sw, sh);
	}

	/**
	 * 
	 * 功能：生成随机数据，取值为 start 加上 0 到 end 之间的随机偏移
	 * 
	 * @param start
	 *            开始xy坐标
	 * @param end
	 *            随机偏移的上限
	 * @return int
	 */
	private int getRandomNum(float start, float end) {
		// Math.random gives a value in [0,1), so the result lies between start and start + end
		// after rounding. If end is negative, because the expression is more than half the size of
		// rect, the result falls below start.
		return (int) Math.round(start + Math.random() * end);
	}

	/**
	 * 按下当前选中表情的删除按钮时，删除该表情
	 * 
	 * @param event
	 */
	private boolean clearSimpleFace(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			// This is called only when currentExpression is above -1, so the lookup is in range.
			Expression e = expressionList.get(currentExpression);
			if (e.isTouchedDelete(x, y)) {
				expressionList.remove(e);
				currentExpression = -1;
				return true;
			}
		}
		return false;
	}

	private boolean cancelSelected(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			// The lookup runs before the -1 test in the condition, so callers must already have a
			// selection, as onTouchEvent makes sure.
			Expression e = expressionList.get(currentExpression);
			if (currentExpression > -1 && !e.isTouchedRotate(x, y)
					&& !e.isTouchedBackground(x, y)) {
				currentExpression = -1;
				return true;
			}
		}
		return false;
	}

	private boolean sureSelectedFace(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// The list is scanned from the end, so where expressions overlap, the one drawn last,
		// which is on top, is picked.
		for (int i = expressionList.size() - 1; i >= 0; i--) {
			Expression e = expressionList.get(i);
			if (e.isTouchedExpression(x, y)) {
				currentExpression = i;
				return true;
			}
		}

		return false;
	}

	public Uri savePicture() throws FileNotFoundException {

		// Only the frame and the expressions are drawn, all in the unselected style. The
		// background is not drawn, so handles and background stay out of the export. The full view
		// is drawn first and then cut down to rect.
		Bitmap modelBmp = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(modelBmp);

		if (rectBmp != null) {
			canvas.setDrawFilter(pfd);
			canvas.drawBitmap(rectBmp, rect.left, rect.top, null);
		}

		if (expressionList.size() > 0) {
			for (int i = 0; i < expressionList.size(); i++) {

				Expression mFace = expressionList.get(i);

				canvas.setDrawFilter(pfd);
				mFace.doDraw(canvas);
			}
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		Bitmap newBmp = Bitmap.createBitmap((int) rect.width(),
				(int) rect.height(), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(newBmp);

		Bitmap tmpBmp = Bitmap.createBitmap(modelBmp, (int) rect.left,
				(int) rect.top, (int) rect.width(), (int) rect.height());

		if (!modelBmp.isRecycled()) {
			modelBmp.recycle();
		}

		// tmpBmp is drawn into newBmp before it is recycled. modelBmp has already been recycled
		// once the crop was taken from it.
		c.drawBitmap(tmpBmp, 0, 0, null);
		c.save(Canvas.ALL_SAVE_FLAG);
		c.restore();

		if (!tmpBmp.isRecycled()) {
			tmpBmp.recycle();
		}

		File bmpFile = Utils.createFinishPic(context);
		// A refused or unmade folder gives no file: nothing is written and null is returned.
		if (bmpFile == null) {
			return null;
		}

		// The PNG is written to the file made by Utils.createFinishPic. Its path is kept for
		// getPicturePath, and its Uri is returned. A write that fails (a full disk) leaves no
		// file, and null is returned.
		FileOutputStream fos = new FileOutputStream(bmpFile);
		boolean written;
		try (fos) {
			written = newBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (IOException e) {
			written = false;
		}

		if (!newBmp.isRecycled()) {
			newBmp.recycle();
		}
		if (!written) {
			bmpFile.delete();
			return null;
		}

		// On success, picturePath is set only at this point, so getPicturePath returns null until
		// a save has worked.
		System.gc();
		setPicturePath(bmpFile.getPath());
		return Uri.fromFile(bmpFile);
	}

	private void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public String getPicturePath() {
		return picturePath;
	}

	/**
	 * 
	 * 返回一个缩放后的bitmap图片
	 * 
	 * @return bitmap
	 */
	public Bitmap getZoomBmp() {

		Bitmap modelBmp = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(modelBmp);

		if (rectBmp != null) {
			canvas.setDrawFilter(pfd);
			canvas.drawBitmap(rectBmp, rect.left, rect.top, null);
		}

		if (expressionList.size() > 0) {
			for (int i = 0; i < expressionList.size(); i++) {

				Expression mFace = expressionList.get(i);

				canvas.setDrawFilter(pfd);
				mFace.doDraw(canvas);
			}
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		// The same composition as savePicture is cropped to rect. It is then encoded as PNG in
		// memory and decoded again with inSampleSize 2, so a 400x300 crop comes back as 200x150.
		// The caller owns the returned bitmap.
		Bitmap tmpBmp = Bitmap.createBitmap(modelBmp, (int) rect.left,
				(int) rect.top, (int) rect.width(), (int) rect.height());

		if (!modelBmp.isRecycled()) {
			modelBmp.recycle();
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 2; // 宽高设为原来的二分之一

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		tmpBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] data = baos.toByteArray();
		Bitmap zoomBmp = BitmapFactory.decodeByteArray(data, 0, data.length,
				options);
		if (!tmpBmp.isRecycled()) {
			tmpBmp.recycle();
		}

		return zoomBmp;
	}

	private void longPressAction() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(R.array.long_press,
				new DialogInterface.OnClickListener() {

					// The which indices must match the order of items in R.array.long_press: 0
					// top, 1 bottom, 2 copy, 3 delete.
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 置顶
							setTopAction();
							break;
						case 1:
							// 置底
							setBottemAction();
							break;
						case 2:
							// 复制
							copyAction();
							break;
						case 3:
							// 删除
							deleteAction();
							break;
						}
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void deleteAction() {
		// This removes by index, so the selected position is dropped and the items after it move
		// down by one.
		expressionList.remove(currentExpression);
		currentExpression = -1;
		invalidate();
	}

	private void setBottemAction() {
		// This swaps with the first item rather than shifting the list. For example, [A,B,C] with
		// C selected becomes [C,B,A], so A is now drawn on top of B.
		if (expressionList.size() > 1 && currentExpression != 0) {

			Expression startObject = expressionList.get(0);
			Expression currentObject = expressionList.get(currentExpression);
			expressionList.set(0, currentObject);
			expressionList.set(currentExpression, startObject);
			currentExpression = 0;
			invalidate();
		}

	}

	/**
	 * This swaps with the last item. For example, [A,B,C] with A selected becomes [C,B,A], and A,
	 * now at index 2, is drawn on top.
	 */
	private void setTopAction() {
		int size = expressionList.size();
		if (size > 1 && currentExpression != size - 1) {
			Expression endObject = expressionList.get(size - 1);
			Expression currentObject = expressionList.get(currentExpression);
			expressionList.set(size - 1, currentObject);
			expressionList.set(currentExpression, endObject);
			currentExpression = size - 1;
			invalidate();
		}
	}

	private void copyAction() {
		Expression copyObject = expressionList.get(currentExpression);
		Expression e = copyObject.copyOneSelf();
		// The copy is appended, so it is drawn above all others and becomes the selection.
		expressionList.add(e);
		currentExpression = expressionList.size() - 1;
		invalidate();
	}

	/**
	 * 
	 * 功能：关闭所在的Activity
	 * 
	 * @return void
	 */
	public void finish() {
		((Activity) context).finish();
	}

	/**
	 * 
	 * 功能：为了节省内存回收bitmap对象
	 * 
	 * @return void
	 */
	public void recycleBitmap() {

		// After this, backgroundBmp is null, so a later onDraw reaches the catch block and
		// finishes the Activity.
		if (backgroundBmp != null && !backgroundBmp.isRecycled()) {
			backgroundBmp.recycle();
			backgroundBmp = null;
		}

		if (rectBmp != null && !rectBmp.isRecycled()) {
			rectBmp.isRecycled();
			rectBmp = null;
		}

		if (expressionList.size() > 0) {
			for (Expression expression : expressionList) {
				expression.recycleBitmap();
			}
		}

		// The shared static frame bitmap is recycled and cleared too, so every later reader of
		// RectBitmap.rectBmp sees null.
		if (RectBitmap.rectBmp != null && !RectBitmap.rectBmp.isRecycled()) {
			RectBitmap.rectBmp.recycle();
			RectBitmap.rectBmp = null;
		}

		System.gc();
	}
}
