/*
 * Two static helpers: one scales the model image rectangle from the 480 by 800 model screen to the
 * real screen, and the other decodes a content Uri into a Bitmap.
 */
package cn.brirovia.fingerface.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

	/**
	 * 根据当前屏幕的宽和高，按比例重新设置图像的4个角的坐标 <br />
	 * 当前屏幕宽度 / 模型屏幕宽度 = 当前receive图像的LEFT，RIGHT坐标 / 模型UI图像LEFT，RIGHT坐标
	 */
	public static RectF adjustRectPoint(int currentScreenWidth,
			int currentScreenHeight) {
		// 校正左坐标
		final float left = Constant.MODEL_RECT_POINT[0] * currentScreenWidth
				/ Constant.MODEL_SCREEN_SIZE[0];
		// 校正上坐标
		final float top = Constant.MODEL_RECT_POINT[1] * currentScreenHeight
				/ Constant.MODEL_SCREEN_SIZE[1];
		// 校正右坐标
		final float right = Constant.MODEL_RECT_POINT[2] * currentScreenWidth
				/ Constant.MODEL_SCREEN_SIZE[0];
		// 校正下坐标
		final float bottem = Constant.MODEL_RECT_POINT[3] * currentScreenHeight
				/ Constant.MODEL_SCREEN_SIZE[1];
		// Each product is divided as ints before it becomes a float, so fractions are dropped. On
		// a 700-wide screen, left is 16*700/480 = 23, not 23.33.
		return new RectF(left, top, right, bottem);
	}
	
	/**
	 * 将相册图像Uri转换成Bitmap图像
	 */
	public static Bitmap convertUriToBmp(Context context,Uri imageUri){
		Bitmap bitmap = null;
		//得到内容解析器
		ContentResolver resolver = context.getContentResolver();
		try (InputStream in = resolver.openInputStream(imageUri)) {
			// The method returns null when opening or decoding fails, including on an IO error or
			// when memory runs out.
			bitmap = BitmapFactory.decodeStream(in,null,null);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e2) {
			e2.printStackTrace();
		}
		return bitmap;
	}
	
	
}
