/*
 * Process-wide holder of one android.hardware.Camera that finds the back and front camera ids
 * once, opens the current camera lazily through getCamera, and offers switching, zoom, flash,
 * autofocus and shooting. A shot focuses unless the focus mode is null, waits, and then catches
 * the next preview frame through a one-shot callback. That callback hands the NV21 frame to
 * PictureFactory for rotation and saving and reports through ShootCallback. The volatile mFocusing
 * flag is set when a focus starts and cleared by a finished shot, release or setFocusing; while it
 * is set, new focus and shot requests return early. optimalPreviewSize is the static size search
 * that CameraView uses.
 */
package cn.brirovia.fingerface.oldcamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.brirovia.fingerface.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Kamera {
    private static final String TAG = Kamera.class.getSimpleName();
    private static final int INVALID_CAMERA_ID = -1;
    /**
     * Milliseconds between autofocus completing and arming the frame capture.
     */
    private static final long SHOOT_DELAY = 500;
    public static final int ZOOM_NONE = 0x00;
    public static final int ZOOM_NORMAL = 0x01;
    public static final int ZOOM_SMOOTH = 0x02;	
    /**
     * Equals ZOOM_NORMAL | ZOOM_SMOOTH, though the zoom code compares types by equality.
     */
    public static final int ZOOM_BOTH = 0x03;	 
    /**
     * Zoom capability of the camera last opened or checked, set by checkZoomType.
     */
    private int mZoomType = ZOOM_NONE;

    public static final int TILT_NONE = 0;
    public static final int TILT_LEFT = 90;
    public static final int TILT_REVERSE = 180;
    public static final int TILT_RIGHT = 270;
    /**
     * Device tilt in degrees, which is the rotation applied to saved shots; callers set this
     * public field directly.
     */
    public int tilt = TILT_NONE;
    private Camera mCamera;
    /**
     * Id that getCamera opens; open(int) replaces it only when Camera.open succeeds.
     */
    private int mCurrentCameraId = INVALID_CAMERA_ID;
    /**
     * First back-facing id; resetCurrentCamera returns to it.
     */
    private int mDefaultCameraId = INVALID_CAMERA_ID;
    private int mCameraFacingBackId = INVALID_CAMERA_ID;
    private int mCameraFacingFrontId = INVALID_CAMERA_ID;  
    /**
     * Last requested flash mode, kept even on the front camera, where it is not applied.
     */
    private String mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
    /**
     * A null focus mode makes shoot skip autofocus and capture after 100 ms.
     */
    private String mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
    /**
     * Activity of the latest shoot, used for saving and for the completion toast.
     */
    private Activity mContext = null;
    private CopyOnWriteArrayList<Uri> mPictureUris = new CopyOnWriteArrayList<Uri>();
    /**
     * Volatile so the unlocked early checks in shoot and autofocus see writes made on the camera
     * callback thread.
     */
    private volatile boolean mFocusing = false;
    
    private ListenerInfo mListenerInfo;

    Camera.PreviewCallback mNormalShootCallback = new Camera.PreviewCallback() {  
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The frame's dimensions come from the current parameters, so they must match the size
            // the frame was captured at.
            Camera.Parameters params = getCamera().getParameters();
            Camera.Size size = params.getPreviewSize();
            Uri uri = null;
           
            try{
               if(getListenerInfo().mShootCallback != null){
                   // onSaveUri supplies the save target; without a callback, the uri handed to
                   // setSave is null.
                   uri = getListenerInfo().mShootCallback.onSaveUri();
               }
              
               // Front frames rotate by -tilt and back frames by tilt: with tilt at TILT_LEFT, a
               // back shot turns 90 degrees and a front shot -90.
               if(isFrontCamera()){
                   uri = new PictureFactory(). 
                        setActivity(mContext).
                        setRotate(-tilt).
                        setSave(uri).
                        setYuvImage(new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)).
                        save();                     
               } else { 
                   uri = new PictureFactory().
                        setActivity(mContext).
                        setRotate(tilt).
                        setSave(uri).
                        setYuvImage(new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)).
                        save();  
               }
                                 
                if(getListenerInfo().mShootCallback != null){
                    getListenerInfo().mShootCallback.onPostShoot(uri);
                }		
                Toast.makeText(mContext,R.string.save_complete, Toast.LENGTH_SHORT).show();
            }catch(Exception e){
                e.printStackTrace();
                if(getListenerInfo().mShootCallback != null){
                    getListenerInfo().mShootCallback.onError(e); 
                }
            }finally{
                // 重置焦点状态
                mFocusing = false;
                
                // Runs after success or error, once the focus flag is already cleared, so the
                // callback may start another shot.
                if(getListenerInfo().mShootCallback != null){
                    getListenerInfo().mShootCallback.onFinally(); 
                }
            }
        }   
    };
    
    public static interface KemeraAutoFocusCallback {
        public void onStart();
        public void onAutofocus();
    }
    
    private OnCameraOpenFailedCallback mOnCameraOpenFailedCallback = null;
    
    public static interface OnCameraOpenFailedCallback {
        public void onFailed();
    }
    
    /**
     * The instance is built when getInstance first touches this class; after destroy sets it to
     * null, getInstance returns null and no new instance is made.
     */
    private static class LazyHolder {
        private static volatile Kamera instance = new Kamera();
    }

    /**
     * Scans every camera once, and the first back-facing and first front-facing ids win. Example:
     * back at 0 and front at 1 gives back = default = current = 0 and front = 1; with no back
     * camera, current stays INVALID_CAMERA_ID.
     */
    private Kamera(){     
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
            Camera.getCameraInfo( camIdx, cameraInfo );
            switch(cameraInfo.facing){
                case Camera.CameraInfo.CAMERA_FACING_BACK:{
                    if(INVALID_CAMERA_ID ==  mCameraFacingBackId){
                        mCameraFacingBackId = camIdx;
                        mDefaultCameraId = camIdx;	
                    }
                }
                    break;
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    if(INVALID_CAMERA_ID == mCameraFacingFrontId){
                        mCameraFacingFrontId = camIdx;
                    }
                    break;
            }
            
            // Recomputed on each pass, but only the last pass counts, and it yields the back id
            // because the default is set only together with it.
            mCurrentCameraId = (mDefaultCameraId == INVALID_CAMERA_ID ) ? mCameraFacingBackId : mDefaultCameraId;   
        }         
    }
    
    private Camera open(){
        return open(mCurrentCameraId);
    }
    
    /**
     * On success the id becomes current, the zoom type is refreshed, the display is rotated 90
     * degrees and an empty one-shot preview callback is installed. Returns null only when
     * Camera.open throws; a later failure still returns the opened camera. Either failure calls
     * the open-failed callback.
     */
    private Camera open(int cameraId){
        Camera camera = null;
        try{
            camera = Camera.open(cameraId);
            mCurrentCameraId = cameraId;
            checkZoomType(camera); // check camera's zoom type
            camera.setDisplayOrientation(90);  
            camera.setOneShotPreviewCallback(new PreviewCallback() {
                
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                }
            });
        }catch(Exception e){
            Log.d("camera_status", "camera_status");
            if(mOnCameraOpenFailedCallback != null){
                Log.d("camera_status", "error");
                mOnCameraOpenFailedCallback.onFailed();            
            }
        }
        return camera;
    }
    
    public static final Kamera getInstance(){
        return LazyHolder.instance;
    }
    
    public void release(){
        // Clears the preview callback before releasing. It also resets mFocusing, dropping any
        // pending focus state, and empties the picture uris.
        if(mCamera != null){
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
        mFocusing = false;
        mPictureUris.clear(); 
    }
    
    public void destroy(){
        LazyHolder.instance = null;
    }
    
    public Camera getCamera(){   
        // After a failed open this returns null, and the next call tries to open again.
        if(mCamera == null){
            mCamera = open();
        }            
        return mCamera;
    }
    
    public void shoot(final Activity context, final ShootCallback callback){
        // A shot still focusing keeps its caller's callback; this call does nothing.
        if(mFocusing == true)return;
        mContext = context;
        // Stored in ListenerInfo, where the frame callback reads it later.
        getListenerInfo().mShootCallback = callback; 
        
        if(getListenerInfo().mShootCallback != null){
            getListenerInfo().mShootCallback.onStart();  
        }     
        final Runnable runnable = new Runnable(){         
            @Override
            public void run() {
                // Arms capture of the very next preview frame.
                getCamera().setOneShotPreviewCallback(mNormalShootCallback);             
            } 
        };
        
        // The checks outside the lock avoid locking, and the check inside it stops two callers
        // from both setting mFocusing.
        if(mFocusing == true)return;
        
        synchronized(this){
            if(mFocusing == true)return;
            if(mFocusMode == null){
                if(getListenerInfo().mShootCallback != null){
                    getListenerInfo().mShootCallback.onPreShoot();
                }
                // new Handler() binds to the calling thread's Looper, so this path needs a thread
                // that has one.
                new Handler().postDelayed(runnable,100);
            } else {
                mFocusing = true;
                // The focus result is ignored: the shot goes ahead SHOOT_DELAY ms after focus
                // ends, whether or not focus succeeded.
                getCamera().autoFocus( new Camera.AutoFocusCallback(){                  
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) { 
                        if(getListenerInfo().mShootCallback != null){
                            getListenerInfo().mShootCallback.onPreShoot();
                        }
                        new Handler().postDelayed(runnable, SHOOT_DELAY);                     
                        
                    }  
                });
            }          
        }                    
    }
    
    public void switchCamera(){
        // Stops and releases any open camera before opening the other one, since the same device
        // is not opened twice.
        if(mCamera != null){
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }	
        // Toggles between the ids: from the front id it goes to the back id, from anything else to
        // the front id. Example: back 0, front 1 and current 0 gives 1, and current 1 gives 0. The
        // new id stays current even if the open below fails.
        mCurrentCameraId = mCameraFacingFrontId == mCurrentCameraId ? mCameraFacingBackId : mCameraFacingFrontId;
        mCamera = open(mCurrentCameraId);
    }
    
    public boolean hasFrontCamera() {
        return mCameraFacingFrontId != INVALID_CAMERA_ID;
    }
    
    public boolean isFrontCamera() {  
        // Asks the system for the facing of the current id instead of comparing ids; returns false
        // when no front camera exists or no id is current.
        if(hasFrontCamera() && mCurrentCameraId != INVALID_CAMERA_ID ){
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo( mCurrentCameraId, cameraInfo ); 
            return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT; 
        }
        return false;
    }
    
    public boolean hasPluralCamera(){
        // Counts every camera, whatever its facing.
        return Camera.getNumberOfCameras()>=2;
    }

    public void resetCurrentCamera(){
        // Only selects the default id and releases; the default camera opens on the next
        // getCamera.
        mCurrentCameraId = mDefaultCameraId;
        release();
    }  
    
    public void zoom(int zoomValue){
        // Smooth zoom is used whenever supported (ZOOM_SMOOTH or ZOOM_BOTH), normal zoom only for
        // ZOOM_NORMAL, and ZOOM_NONE does nothing.
        if(mZoomType == ZOOM_BOTH || mZoomType == ZOOM_SMOOTH){
            smoothZoom(zoomValue);
        } else if(mZoomType == ZOOM_NORMAL || mZoomType == ZOOM_BOTH) {
            normalZoom(zoomValue);
        }      
    }
    
    public void normalZoom(int zoomValue){
        if(mZoomType == ZOOM_NORMAL || mZoomType == ZOOM_BOTH){
            Camera.Parameters p = getCamera().getParameters();
            p.setZoom(zoomValue);
            getCamera().setParameters(p);
        }        
    }
    
    public void smoothZoom(int zoomValue){
        if(mZoomType == ZOOM_SMOOTH || mZoomType == ZOOM_BOTH){
            try{
                // Stops any smooth zoom still running so the new target replaces it; failures such
                // as an out-of-range value are only logged.
                getCamera().stopSmoothZoom();
                getCamera().startSmoothZoom(zoomValue);
            }catch(IllegalArgumentException e){
                Log.e(TAG, e.getMessage());    
            }catch(RuntimeException e){
                Log.e(TAG, e.getMessage());   
            }catch(Exception e){
                Log.e(TAG, e.getMessage());   
            }
        }   
    }
    
    private void checkZoomType(Camera camera){       
        // Both flags give ZOOM_BOTH, normal only gives ZOOM_NORMAL, smooth only gives ZOOM_SMOOTH,
        // and neither gives ZOOM_NONE.
        if(camera.getParameters().isSmoothZoomSupported() && camera.getParameters().isZoomSupported()){
            mZoomType = ZOOM_BOTH;
        }else if(camera.getParameters().isZoomSupported()){
            mZoomType = ZOOM_NORMAL;
        }else if(camera.getParameters().isSmoothZoomSupported()){
            mZoomType = ZOOM_SMOOTH;
        }else {
            mZoomType = ZOOM_NONE; 
        }
    }
    
    public boolean isZoomSupported(){
        // Refreshes the type from the current camera first, opening it if needed.
        checkZoomType(getCamera());
        if(mZoomType == ZOOM_NONE){
            return false;
        }else {
            return true;
        }
    }
    
    
    public String getFocusMode() {
        return mFocusMode;
    }

    public void setFocusMode(String focusMode) {
        this.mFocusMode = focusMode;
    }
    
    public void autofocus(){
        autofocus(null);
    }
    
    public void autofocus(final KemeraAutoFocusCallback callback){
        // onStart runs even when a focus is already in progress and the call then returns early.
        if(callback != null)callback.onStart();
        if(mFocusing == true)return;
        
        synchronized(this){
            if(mFocusing == true)return;
            mFocusing = true;
            // This focus callback does not clear mFocusing, so the flag stays set until a shot
            // finishes, release runs or setFocusing(false) is called; until then shoot and
            // autofocus return early.
            getCamera().autoFocus( new Camera.AutoFocusCallback(){                
                @Override
                public void onAutoFocus(boolean success, Camera camera) {                    
                    if(callback != null)callback.onAutofocus();                
                }                  
            });
        }          
    }
    
    /*
     * 此函数主要是为了能在本类外部重置对焦标志。
     */
    public void setFocusing(boolean focusing){
        this.mFocusing = focusing;
    }
    
    public boolean isFocusing(){
        return this.mFocusing;
    }
    
    public String getFlashMode() {
        return mFlashMode;
    }

    public void setFlashMode(String flashMode) {
        this.mFlashMode = flashMode;
    }
    
    public void flash(Context context){     
        flash(context,mFlashMode);
    }
    
    public void flash(Context context,String flashMode){   
        // Stored before the front-camera check, so a later flash(context) on the back camera
        // applies a mode requested while the front camera was current.
        setFlashMode(flashMode); 
        if(isFrontCamera()) return;
        try{
            Camera c = getCamera();                  
            Camera.Parameters parameters = c.getParameters();
            parameters.setFlashMode(flashMode); 
            c.setParameters(parameters);
        }catch(RuntimeException e){
            // Any RuntimeException while applying, such as an unsupported mode or no camera,
            // resets the stored mode to off.
            setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }
    
       
    public static interface GoPreviewCallback {
        public void onPreExecute();
        public void onPostExecute();
    }
    
    public static interface ShootCallback {
        public void onStart();
        public void onPreShoot();
        public void onPostShoot(Uri uri);
        public void onLimit(int remaining);
        public void onError(Exception e);
        public void onFinally();
        public Uri onSaveUri();
    }
    
    private ListenerInfo getListenerInfo(){
        // Created on first use and reused afterwards.
        if(mListenerInfo != null){
            return mListenerInfo;
        }
        mListenerInfo = new ListenerInfo();
        return mListenerInfo;
    }
    
    public void setOnCameraOpenFailedCallback(OnCameraOpenFailedCallback onCameraOpenFailedCallback){
        mOnCameraOpenFailedCallback = onCameraOpenFailedCallback;
    }
    
    private static class ListenerInfo {
        /**
         * Set by each shoot and read by the frame callback.
         */
        private ShootCallback mShootCallback;
        private KemeraAutoFocusCallback mKameraAutoFocusCallback;
        private GoPreviewCallback mGoPreviewCallback;
    }

    public List<Size> getSupportOutSize(){
        // The shared camera is released first because a second open of the same device would fail.
        // The caller must reopen it through getCamera afterwards, which opens the camera that was
        // current before: open() changes the current id and zoom type, so both are put back.
        release();
        int currentCameraId = mCurrentCameraId;
        int zoomType = mZoomType;
        Camera c = open(mCameraFacingBackId);
        mCurrentCameraId = currentCameraId;
        mZoomType = zoomType;
        List<Size> l = c.getParameters().getSupportedPreviewSizes();
        c.release();
        return l;
    }
    
    public List<Size> getSupportFrontSize(){
        // Returns null without a front camera; otherwise it does the same release, probe and
        // restore as getSupportOutSize, using the front id.
        if(hasFrontCamera() == false) return null;
        release();
        int currentCameraId = mCurrentCameraId;
        int zoomType = mZoomType;
        Camera c = open(mCameraFacingFrontId);
        mCurrentCameraId = currentCameraId;
        mZoomType = zoomType;
        List<Size> l = c.getParameters().getSupportedPreviewSizes();
        c.release();
        return l;
    }
    
    /**
     * Keeps the largest-area supported size that fits within the bounds, with ties going to the
     * later entry because of <=; returns null when none fits or the list is empty.
     */
    public static Size optimalPreviewSize(int w,int h,List<Size> support) {

        double targetRatio = (double) w / h;
        
        Size optimalSize = null;
        int searchingWidth = w;
        int searchingHeight = h;
        // Outside Nexus 7 the search bounds are widened to 1.3 times the target size
        boolean isNexus_7 = Build.MODEL.equals("Nexus 7");
        if(!isNexus_7){
            float safetySizeMultiple = 1.3f;
            // Example: w 1776 and h 1080 give bounds 2308x1404; from 1280x720, 1920x1080 and
            // 2560x1440, the last is too tall, and 1920x1080 wins as the larger of the two that
            // fit.
            searchingWidth = (int) (w * safetySizeMultiple); 
            searchingHeight = (int) (h * safetySizeMultiple);
        }
        for (Size size : support) {
            if (searchingWidth >= size.width &&  searchingHeight >= size.height) {
                if(optimalSize==null) {
                    optimalSize = size;
                } else if(optimalSize.width*optimalSize.height <= size.width*size.height) { // choose larger one
                    optimalSize = size;
                }
            }
        }
        
        return optimalSize;
    } 

}
