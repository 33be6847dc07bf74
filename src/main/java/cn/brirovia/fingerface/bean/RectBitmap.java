/*
 * Holds one Bitmap in a static field, shared through the class.
 */
package cn.brirovia.fingerface.bean;

import android.graphics.Bitmap;

public class RectBitmap {

	public static Bitmap rectBmp;

}
