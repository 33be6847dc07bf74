/*
 * Models one sticker on the editing canvas: a picture plus a frame, a delete handle and a
 * rotate/zoom handle, each placed by its own Matrix. initStartPosition lays the handles out around
 * the picture. After that, rotateAndZoom and moveAction apply the same transform to all four
 * matrices so the handles stay attached. Hit tests map each bitmap's unscaled rectangle through
 * its matrix. setMatrix and fanzhuanMatrix copy the four matrices in and out for undo. The handle
 * bitmaps are static and shared by all instances.
 */
package cn.brirovia.fingerface.bean;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import cn.brirovia.fingerface.R;
import cn.brirovia.fingerface.utils.ImageUtil;

public class Expression {
	
	private Matrix expressionMatrix;//头像图片矩阵
	private Matrix backgroundMatrix;//操作背景图片矩阵
	private Matrix deleteMatrix;//删除图片矩阵
	private Matrix rotateMatrix;//旋转变大缩小图片矩阵
	
	private Bitmap expressionBmp;
	/**
	 * Decoded by the first constructor that finds them null and shared by every instance;
	 * recycleBitmap nulls them, so the next constructor decodes them again.
	 */
	public static Bitmap backgroundBmp;
	public static Bitmap deleteBmp;
	public static Bitmap rotateBmp;
	
	/**
	 * Unscaled picture size, used by the expression hit test and getCenterPoint.
	 */
	private int expressionWidth;
	private int expressionHeight;
	public static int[] deleteWH = new int[2];
	public static int[] rotateWH = new int[2];
	public static int[] backgroundWH = new int[2];
	
	private int expressionId;
	private Resources resources;
	
	/**
	 * Keeps resources and the id so copyOneSelf can decode the same picture again.
	 */
	public Expression(Resources resources,int imageId){
		expressionMatrix = new Matrix();
		backgroundMatrix = new Matrix();
		deleteMatrix = new Matrix();
		rotateMatrix = new Matrix();
		this.expressionId = imageId;
		this.resources = resources;
		expressionBmp = BitmapFactory.decodeResource(resources,imageId);
		
		if(deleteBmp == null){
			deleteBmp = BitmapFactory.decodeResource(resources,R.drawable.delete);
			deleteWH[0] = deleteBmp.getWidth();//删除图片的宽
			deleteWH[1] = deleteBmp.getHeight();//删除图片的高
		}
		if(backgroundBmp == null){
			backgroundBmp = BitmapFactory.decodeResource(resources,R.drawable.face_icon_background);
			backgroundWH[0] = backgroundBmp.getWidth();//图片的宽
			backgroundWH[1] = backgroundBmp.getHeight();//图片的高
		}
		if(rotateBmp == null){
			rotateBmp = BitmapFactory.decodeResource(resources,R.drawable.rotate);
			rotateWH[0] = rotateBmp.getWidth();//图片的宽
			rotateWH[1] = rotateBmp.getHeight();//图片的高
		}
		expressionWidth = expressionBmp.getWidth();//头像图片的宽
		expressionHeight = expressionBmp.getHeight();//头像图片的高
	}
	
	/**
	 * 从图库中选择一张图片进行操作
	 * @param context
	 * @param uri
	 */
	public Expression(Context context,Uri uri) {
		expressionMatrix = new Matrix();
		backgroundMatrix = new Matrix();
		deleteMatrix = new Matrix();
		rotateMatrix = new Matrix();
		// Picture comes from a gallery uri through ImageUtil rather than from a resource.
		expressionBmp = ImageUtil.convertUriToBmp(context, uri);
		
		if(deleteBmp == null){
			deleteBmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.delete);
			deleteWH[0] = deleteBmp.getWidth();//删除图片的宽
			deleteWH[1] = deleteBmp.getHeight();//删除图片的高
		}
		if(backgroundBmp == null){
			backgroundBmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.face_icon_background);
			backgroundWH[0] = backgroundBmp.getWidth();//图片的宽
			backgroundWH[1] = backgroundBmp.getHeight();//图片的高
		}
		if(rotateBmp == null){
			rotateBmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.rotate);
			rotateWH[0] = rotateBmp.getWidth();//图片的宽
			rotateWH[1] = rotateBmp.getHeight();//图片的高
		}
		expressionWidth = expressionBmp.getWidth();//头像图片的宽
		expressionHeight = expressionBmp.getHeight();//头像图片的高
	}

	/**
	 * Draws only the picture, with no frame or handles.
	 */
	public void doDraw(Canvas canvas) {
		canvas.drawBitmap(expressionBmp,expressionMatrix,null);
	}
	
	/**
	 * Drawn in this order, the frame and both handles sit on top of the picture.
	 */
	public void doAllDraw(Canvas canvas) {
		canvas.drawBitmap(expressionBmp,expressionMatrix,null);
		canvas.drawBitmap(backgroundBmp,backgroundMatrix,null);
		canvas.drawBitmap(deleteBmp,deleteMatrix,null);
		canvas.drawBitmap(rotateBmp,rotateMatrix,null);
	}
	
	/**
	 * 设置图片的起始位置
	 * @param x
	 * @param y
	 */
	public void initStartPosition(float x,float y){
		//对头像图片设置起始位置
		expressionMatrix.setTranslate(x, y);
		// Widths are ints, so halves round down before becoming floats. Example: picture 100x80 at
		// (10,20) gives center (60,60). A 120x100 frame then goes to (0,10). A 40x40 delete handle
		// goes to (-20,-10), centred on the frame's top-left corner. A 40x40 rotate handle goes to
		// (100,90), centred on its bottom-right corner.
		float pointX = x + expressionWidth / 2;//头像图片的X
		float pointY = y + expressionHeight / 2;//头像图片的Y
		//对背景图片设置起始位置
		x = pointX - backgroundWH[0] / 2;
		y = pointY - backgroundWH[1] / 2;
		backgroundMatrix.setTranslate(x, y);
		//对删除图片设置起始位置
		x = pointX - backgroundWH[0] / 2 - deleteWH[0] / 2;
		y = pointY - backgroundWH[1] / 2 - deleteWH[1] / 2;
		deleteMatrix.setTranslate(x, y);
		//对变大缩小图片设置起始位置
		x = pointX + backgroundWH[0] / 2 - (rotateWH[0] / 2);
		y = pointY + backgroundWH[1] / 2 - (rotateWH[1] / 2);
		rotateMatrix.setTranslate(x, y);
	}
	
	/**
	 * 是否点击到了变大缩小图片
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean isTouchedRotate(float x, float y) {
		// mapRect returns the axis-aligned bounds of the transformed rectangle, so after a
		// rotation the hit area is that bounding box, larger than the handle itself. The other hit
		// tests work the same way.
		RectF rectF = new RectF(0, 0, rotateWH[0], rotateWH[1]); 
		rotateMatrix.mapRect(rectF);
		return rectF.contains(x, y);
	}

	/**
	 * 是否点击到了删除图片
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean isTouchedDelete(float x, float y) {
		RectF rectF = new RectF(0, 0, deleteWH[0], deleteWH[1]); 
		deleteMatrix.mapRect(rectF);
		return rectF.contains(x, y);
	}
	
	/**
	 * 是否点击到了头像图片
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean isTouchedExpression(float x,float y){
		RectF rectF = new RectF(0, 0, expressionWidth, expressionHeight);
		expressionMatrix.mapRect(rectF);
		return rectF.contains(x, y);
	}
	
	/**
	 * 是否点击到了背景图片
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean isTouchedBackground(float x,float y){
		RectF rectF = new RectF(0, 0, backgroundWH[0], backgroundWH[1]); 
		backgroundMatrix.mapRect(rectF);
		return rectF.contains(x, y);
	} 

	/**
	 * 设置撤销操作的矩阵
	 * @param _expressionMatrix
	 * @param _backgroundMatrix
	 * @param _deleteMatrix
	 * @param _rotateMatrix
	 */
	public void setMatrix(Matrix _expressionMatrix,Matrix _rotateMatrix,Matrix _deleteMatrix,Matrix _backgroundMatrix) {
		// Matrix.set copies values, so later changes to the arguments do not affect this sticker.
		// Parameter order is expression, rotate, delete, background.
		expressionMatrix.set(_expressionMatrix);
		rotateMatrix.set(_rotateMatrix);
		backgroundMatrix.set(_backgroundMatrix);
		deleteMatrix.set(_deleteMatrix);
	}
	
	/**
	 * 复原撤销前的矩阵
	 * @param _expressionMatrix
	 * @param _backgroundMatrix
	 * @param _rotateMatrix
	 * @param _deleteMatrix
	 */
	public void fanzhuanMatrix(Matrix _expressionMatrix,Matrix _rotateMatrix,Matrix _deleteMatrix,Matrix _backgroundMatrix){
		// Copies in the opposite direction, writing this sticker's current matrices into the
		// caller's.
		_expressionMatrix.set(expressionMatrix);
		_rotateMatrix.set(rotateMatrix);
		_backgroundMatrix.set(backgroundMatrix);
		_deleteMatrix.set(deleteMatrix);
	}
	
	/**
	 * 缩放与旋转
	 * @param result 尺寸改变的倍数
	 * @param degrees 旋转角度
	 * @param px 圆心的X坐标
	 * @param py 圆心的Y坐标
	 */
	public void rotateAndZoom(float result,float degrees,float px,float py) {
		// Scales all four matrices by the same factor about (px, py), then rotates them about the
		// same point, which keeps the handles on the frame corners.
		expressionMatrix.postScale(result, result, px, py);
		backgroundMatrix.postScale(result, result, px, py);
		deleteMatrix.postScale(result, result, px, py);
		rotateMatrix.postScale(result, result, px, py);

		expressionMatrix.postRotate(degrees, px, py);
		backgroundMatrix.postRotate(degrees, px, py);
		deleteMatrix.postRotate(degrees, px, py);
		rotateMatrix.postRotate(degrees, px, py);
	}
	
	/**
	 * 移动位置
	 * @param newPointX
	 * @param newPointY
	 */
	public void moveAction(float newPointX,float newPointY,PointF startPoint) {
		// Shifts by the offset from startPoint to the new point; example: start (10,10) and new
		// (15,7) move everything by (5,-3).
		expressionMatrix.postTranslate(newPointX - startPoint.x, newPointY - startPoint.y);
		backgroundMatrix.postTranslate(newPointX - startPoint.x, newPointY - startPoint.y);
		deleteMatrix.postTranslate(newPointX - startPoint.x, newPointY - startPoint.y);
		rotateMatrix.postTranslate(newPointX - startPoint.x, newPointY - startPoint.y);
	}
	
	/**
	 * 获取图片中心点坐标
	 * @return
	 */
	public float[] getCenterPoint(){
		// Center of the transformed bounding box, which is the picture's center for any scale and
		// rotation.
		RectF rectF = new RectF(0, 0, expressionWidth, expressionHeight);
		expressionMatrix.mapRect(rectF);
		return new float[]{rectF.centerX(),rectF.centerY()}; 
	}
	
	public int getExpressionWidth(){
		return	expressionWidth;
	}
	
	public int getExpressionHeight(){
		return expressionHeight;
	}
	
	/**
	 * 复制一份自身并且旋转45°返回
	 * @return
	 */
	public Expression copyOneSelf(){
		// The copy decodes its picture again from resources but reuses the static handle bitmaps,
		// then takes this sticker's matrices and turns 45 degrees about its own center.
		Expression e = new Expression(resources, expressionId);
		e.setMatrix(expressionMatrix, rotateMatrix, deleteMatrix, backgroundMatrix);
		float[] f = e.getCenterPoint();
		float px = f[0];
		float py = f[1];
		e.expressionMatrix.postRotate(45f, px, py);
		e.backgroundMatrix.postRotate(45f, px, py);
		e.deleteMatrix.postRotate(45f, px, py);
		e.rotateMatrix.postRotate(45f, px, py);
		return e;
	}
	
	/**
	 * 释放图片内存
	 */
	public void recycleBitmap(){
		// Recycles the shared handle bitmaps as well as this picture and nulls them, so any later
		// constructor decodes fresh handle bitmaps.
		if(expressionBmp != null && !expressionBmp.isRecycled()){
			expressionBmp.recycle();
			expressionBmp = null;
		}
		
		if(deleteBmp != null && !deleteBmp.isRecycled()){
			deleteBmp.recycle();
			deleteBmp = null;
		}
		
		if(rotateBmp != null && !rotateBmp.isRecycled()){
			rotateBmp.recycle();
			rotateBmp = null;
		}
		
		if(backgroundBmp != null && !backgroundBmp.isRecycled()){
			backgroundBmp.recycle();
			backgroundBmp = null;
		}
	}
}
