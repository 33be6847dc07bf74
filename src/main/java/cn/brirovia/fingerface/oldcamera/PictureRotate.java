/*
 * Holds JPEG bytes and can replace them with a rotated copy: rotate decodes them to a Bitmap,
 * turns it about its center, re-encodes it at quality 100 and frees both bitmaps.
 */
package cn.brirovia.fingerface.oldcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class PictureRotate {
	protected byte[] mData;
	
	public PictureRotate(byte[] data){
		// Only null or empty data is rejected; rotate also needs the bytes to decode as an image,
		// because BitmapFactory returns null otherwise.
		if(data == null || data.length == 0){
			throw new IllegalArgumentException("Can not specify null or empty");
		}
		mData = data;
	}
	

	
	public byte[] getByteArray(){
		return mData;
	}
	
	public void rotate(int degree){
		Bitmap bitmap = convertToBitmap(mData);		
		Bitmap bitmapOut = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree,bitmap.getWidth()/2.0f,bitmap.getHeight()/2.0f);                
		try{
		    // createBitmap sizes the result to the rotated bounds, so a 640x480 image turned 90
		    // degrees comes out 480x640; filter=true smooths the resampling.
		    bitmapOut = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		    mData = convertToByteArray(bitmapOut);
		}catch(java.lang.OutOfMemoryError e){
		    // On the first out-of-memory error a GC is requested and the allocation retried once.
		    // A second failure propagates to the caller. An output bitmap made before the error is
		    // recycled first.
		    if(bitmapOut != null){
		        bitmapOut.recycle();
		    }
		    System.gc();
		    bitmapOut = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            mData = convertToByteArray(bitmapOut);
		}finally{
    		// Runs after either path, so the source and any surviving output bitmap are recycled
    		// once mData already holds the encoded copy.
    		if(bitmapOut != null){
                bitmapOut.recycle();
            }
    	    if(bitmap != null){
    	        bitmap.recycle();
    	    }    		
		}
		  	
	}
	
    
    private Bitmap convertToBitmap(byte[] data){
        return BitmapFactory.decodeByteArray(data, 0, data.length);     
    }
	
    private byte[] convertToByteArray(Bitmap bitmap){
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,bao);
        return bao.toByteArray();
    }
    
	// 释放不需要的内存
	public void clear(){
		// getByteArray returns null after this.
		mData = null;
	}
}
