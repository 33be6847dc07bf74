/*
 * Turns one NV21 camera frame into a saved JPEG. The chained setters collect the frame, rotation,
 * target Uri and Activity. save compresses the whole frame at quality 100, rotates it through
 * PictureRotate when the angle is non-zero, and gives the bytes to SavePictureByUri with the
 * extension jpg, returning the Uri that call produces. setYuvImage must come before save.
 */
package cn.brirovia.fingerface.oldcamera;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;

import java.io.ByteArrayOutputStream;

public class PictureFactory {
    private static final String TAG = PictureFactory.class.getSimpleName();
    private YuvImage mYuvImage = null;  
    private Activity mActivity = null;
    private Uri mUri;
    /**
     * Degrees; 0 skips the decode and re-encode done by PictureRotate.rotate.
     */
    private int mRotate = 0;
    
    public PictureFactory setRotate(int degree){
        mRotate = degree;
        return this;
    }
    public PictureFactory setYuvImage(YuvImage image){
        mYuvImage = image;
        return this;
    }

    public PictureFactory setActivity(Activity context){
        mActivity = context;
        return this;
    }

    public Uri save() throws Exception{
        byte[] buffer = createPictureData(); 
        return new SavePictureByUri(mActivity).setUri(mUri).exeute(buffer, "jpg"); 
    }

    // Compresses the YUV frame to JPEG and applies the rotation if any.
    private byte[] createPictureData(){ 
        final ByteArrayOutputStream bao = new ByteArrayOutputStream();
        mYuvImage.compressToJpeg(new Rect(0, 0, mYuvImage.getWidth(), mYuvImage.getHeight()), 100, bao);   
        byte[] rawImage = bao.toByteArray();
        PictureRotate pr = new PictureRotate(rawImage);
        if(mRotate != 0){
            pr.rotate(mRotate);
        }
        return pr.getByteArray();  
    }

    public PictureFactory setSave(Uri uri){
        mUri = uri;
        return this;
    }

}
