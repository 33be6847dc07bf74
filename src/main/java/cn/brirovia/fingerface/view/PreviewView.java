/*
 * Shows a picture read from a Uri behind a cropping frame, and lets the user drag it, pinch-zoom
 * it and turn it 90 degrees with an icon at the frame's top-right corner. saveRectBmp then returns
 * the part of the picture inside the frame rect. All moves act on previewMatrix. tmpMatrix holds a
 * snapshot taken at each DOWN or POINTER_DOWN, so each MOVE is rebuilt from where the gesture
 * began. init must run before the view gets its size, because onSizeChanged does nothing while
 * backgroundBmp is null, and rectF, which onDraw and the touch code read, is set only there.
 */
package cn.brirovia.fingerface.view;

import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;

import cn.brirovia.fingerface.R;
import cn.brirovia.fingerface.utils.Constant;
import cn.brirovia.fingerface.utils.ImageUtil;

/**
 * 
 * 预览切图
 * 
 */

public class PreviewView extends View {

	private PaintFlagsDrawFilter pfd;

	private int screenWidth;
	private int screenHeight;

	private RectF rectF;

	private Matrix previewMatrix;
	private Matrix backgroundMatrix;
	private Matrix tmpMatrix;

	private Bitmap previewBmp;

	private PointF startPointF;
	private PointF middlePointF;

	private Bitmap rotateBmp;
	private Bitmap backgroundBmp;

	/**
	 * The touch mode is NONE idle, DRAG from the DOWN point, or ZOOM pinch zoom from the distance
	 * at POINTER_DOWN.
	 */
	private int mode = Constant.NONE;// 初始化状态 1为移动,2为放大

	private float oldDistance; // 两根手指的距离

	private Context context;
	private int previewWidth;
	private int previewHeight;

	public PreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * This sets up every drawing object and bitmap, so touch and draw calls depend on it having
	 * run.
	 */
	public void init(Uri imageUri) {
		pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);

		startPointF = new PointF();
		middlePointF = new PointF();

		backgroundMatrix = new Matrix();
		tmpMatrix = new Matrix();
		previewMatrix = new Matrix();

		rotateBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.rotate);
		backgroundBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.picture_background);

		// 得到需要切图的bitmap图
		previewBmp = ImageUtil.convertUriToBmp(context, imageUri);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.setDrawFilter(pfd);

		// 画出切图的图片
		if (previewBmp != null) {
			canvas.drawBitmap(previewBmp, previewMatrix, null);
		}

		// 画出裁剪区域的背景图片
		if (backgroundBmp != null) {
			canvas.drawBitmap(backgroundBmp, backgroundMatrix, null);
		}

		if (rotateBmp != null) {
			// The rotate icon is pinned to the frame's top-right corner. judgeRotateAction tests
			// the same box.
			canvas.drawBitmap(rotateBmp, rectF.right - rotateBmp.getWidth(),
					rectF.top, null);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (backgroundBmp != null) {
			screenWidth = w;
			screenHeight = h;

			rectF = ImageUtil.adjustRectPoint(w, h);

			float sw = (float) w / backgroundBmp.getWidth();
			float sh = (float) h / backgroundBmp.getHeight();

			backgroundMatrix.setScale(sw, sh);

			// The picture is fitted using the whole view size, not rectF, taking the smaller ratio
			// so that neither side overflows. For example, a 960x1280 picture in a 480x800 view
			// gives scaleX 0.5 and scaleY 0.625, so the scale is 0.5 and the picture is shown as
			// 480x640. Scaling about rectF's top-left corner keeps the translated corner in place.
			if (previewBmp != null) {
				previewWidth = previewBmp.getWidth();
				previewHeight = previewBmp.getHeight();
				float scaleX = (float) w / previewWidth;
				float scaleY = (float) h / previewHeight;
				previewMatrix.setTranslate(rectF.left, rectF.top);
				float scale = Math.min(scaleX, scaleY);
				previewMatrix.postScale(scale, scale, rectF.left, rectF.top);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		boolean isActionDown = event.getAction() == MotionEvent.ACTION_DOWN ? true
				: false;
		// A DOWN on the rotate icon turns the image 90 degrees about the center of its current
		// bounds on screen, when there is an image. That touch is not passed on as a drag.
		if (isActionDown && judgeRotateAction(x, y) && previewBmp != null) {
			// 进行图片翻转
			RectF imageRect = new RectF(0, 0, previewBmp.getWidth(),
					previewBmp.getHeight());
			previewMatrix.mapRect(imageRect);
			previewMatrix.postRotate(90f, imageRect.centerX(),
					imageRect.centerY());

		} else {
			executeRotateAndMove(event);
		}

		invalidate();

		return true;
	}

	/**
	 * 
	 * 功能：对preview图片的移动与缩放操作
	 * 
	 * @param event
	 */
	private void executeRotateAndMove(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The matrix is snapshotted, so every MOVE in this drag starts again from it and the
			// offset from startPointF is not added twice.
			tmpMatrix.set(previewMatrix);
			startPointF.set(x, y);
			mode = Constant.DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = getTwoDistance(event);
			tmpMatrix.set(previewMatrix);
			// A second finger switches to zoom and takes a new snapshot. The distance between the
			// fingers now is the baseline.
			mode = Constant.ZOOM;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1 && mode == Constant.ZOOM) {
				float newDistance = getTwoDistance(event);
				previewMatrix.set(tmpMatrix);
				// The scale is relative to the baseline distance. For example, going from 100 to
				// 150 px gives 1.5, applied about the center of the picture's bounds as mapped by
				// the snapshot.
				float scale = newDistance / oldDistance;
				RectF tmpRectF = new RectF(0, 0, previewWidth,
						previewHeight);
				previewMatrix.mapRect(tmpRectF);
				previewMatrix.postScale(scale, scale, tmpRectF.centerX(),
						tmpRectF.centerY());
			} else if (mode == Constant.DRAG) {
				previewMatrix.set(tmpMatrix);
				previewMatrix.postTranslate(x - startPointF.x, y - startPointF.y);
			}
			break;

		// Lifting one of two fingers ends the zoom. The finger that stays does not drag until a
		// new DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = Constant.NONE;
			break;
		case MotionEvent.ACTION_UP:
			mode = Constant.NONE;
			break;
		}

	}

	public Bitmap saveRectBmp() {

		// Only the picture is drawn, without the frame background or the rotate icon. The full
		// view is drawn first and then cut down to rectF. The caller owns the returned bitmap.
		Bitmap modelBmp = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(modelBmp);

		canvas.setDrawFilter(pfd);
		if (previewBmp != null) {
			canvas.drawBitmap(previewBmp, previewMatrix, null);
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		Bitmap newBmp = Bitmap.createBitmap((int) rectF.width(),
				(int) rectF.height(), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(newBmp);

		Bitmap tmpBmp = Bitmap.createBitmap(modelBmp, (int) rectF.left,
				(int) rectF.top, (int) rectF.width(), (int) rectF.height());
		c.drawBitmap(tmpBmp, 0, 0, null);

		c.save(Canvas.ALL_SAVE_FLAG);
		c.restore();

		if (modelBmp != null && !modelBmp.isRecycled()) {
			modelBmp.recycle();
		}

		if (tmpBmp != null && !tmpBmp.isRecycled()) {
			tmpBmp.recycle();
		}

		System.gc();
		return newBmp;
	}

	/**
	 * Uses pointers 0 and 1, so it needs at least two pointers down.
	 */
	private float getTwoDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	public void recycleBitmap() {

		// Each bitmap is set to null after it is recycled, and onDraw skips null bitmaps.
		if (previewBmp != null && !previewBmp.isRecycled()) {
			previewBmp.recycle();
			previewBmp = null;
		}

		if (backgroundBmp != null && !backgroundBmp.isRecycled()) {
			backgroundBmp.recycle();
			backgroundBmp = null;
		}

		if (rotateBmp != null && !rotateBmp.isRecycled()) {
			rotateBmp.recycle();
			rotateBmp = null;
		}

		System.gc();
	}

	/**
	 * 
	 * 功能：判断是否可以进行图片的翻转
	 * 
	 * @return boolean
	 */
	private boolean judgeRotateAction(float x, float y) {

		// The bounds are strict, so a touch exactly on the icon's edge is not counted as a rotate.
		return x > rectF.right - rotateBmp.getWidth() && x < rectF.right
				&& y > rectF.top && y < rectF.top + rotateBmp.getHeight();
	}
}
