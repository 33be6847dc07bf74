/*
 * Hosts a single SurfaceView child that shows the preview of the shared Kamera camera and keeps it
 * sized to cover this view. Measuring picks a preview size for the current camera from the view's
 * dimensions. Layout then scales and centers the surface from that size, and the first layout
 * after mStartPreview is set pushes the size to the camera and starts the preview. Surface
 * callbacks attach the camera to the surface, and two flags decide whether a surface change
 * restarts the preview and whether destroying the surface stops it. setCamera needs an open
 * camera, and switchCamera refreshes the view for whichever camera Kamera now holds.
 */
package cn.brirovia.fingerface.oldcamera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

public class CameraView extends ViewGroup implements Callback{
    private static final String TAG = CameraView.class.getSimpleName();
    
    private SurfaceHolder mHolder;
    private SurfaceView mSurfaceView;
    /**
     * Refetched from the camera on every measure, so it follows the current camera.
     */
    private List<Size> mSupportedPreviewSizes;
    /**
     * Fetched on first use and then reused, unlike the preview list.
     */
    private List<Size> mSupportedPictureSizes;
    /**
     * Chosen in onMeasure and null until then, or when no supported size fits; onLayout falls back
     * to the view size when it is null.
     */
    private Size mPreviewSize;
    private Size mPictureSize;
    /**
     * Last preview size chosen while the front camera was current; it can also be set from
     * outside.
     */
    private Point mFrontPreviewSize = new Point();
    /**
     * Last preview size chosen while the back camera was current; it can also be set from outside.
     */
    private Point mOutPreviewSize = new Point();
    /**
     * Starts true so the first layout starts the preview; surfaceCreated and switchCamera set it
     * again.
     */
    private boolean mStartPreview = true;
    /**
     * One-shot: when set, the next surfaceChanged restarts the preview and clears it.
     */
    private boolean mSurfaceChangedEnable = false;
    /**
     * When false, surfaceDestroyed leaves the preview running.
     */
    private boolean mSurfaceDestoryEnable = true;
    /**
     * Parameters snapshot that answers getSupportedColorEffects and getSupportedSceneModes, first
     * taken here in the constructor.
     */
    private Parameters params = null;

    public CameraView(Context context, AttributeSet attrs){
        super(context, attrs);

        // Do not create SurfaceView on Android Studio at preview.           
        if(!this.isInEditMode()){
            mSurfaceView = new SurfaceView(context);          
            addView(mSurfaceView);
    
            mHolder = mSurfaceView.getHolder();
            mHolder.addCallback(this);
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            
            // getCamera opens the shared camera if none is held, so building the view outside edit
            // mode opens the device; after a failed open it returns null and getParameters throws
            // NullPointerException.
            Camera c = Kamera.getInstance().getCamera();
            params = c.getParameters(); 
        }     
    }
    
    //必须在开启摄像头之后调用
    public void setCamera() {
        // Throws RuntimeException when Kamera cannot provide a camera; otherwise it refreshes the
        // preview list and requests a layout so onMeasure picks a size for the current camera.
        if(Kamera.getInstance().getCamera() != null){
            // 支持预览列表
            mSupportedPreviewSizes = Kamera.getInstance().getCamera().getParameters().getSupportedPreviewSizes();
            requestLayout();
        }else {
            throw new RuntimeException();
        }
    }
    
    public void switchCamera(){
        // The layout requested by setCamera remeasures, and because this flag is set, that
        // layout's startPreview applies the newly measured size.
        mStartPreview = true;
        
        setCamera();
        try {
            // The surface already exists, so surfaceCreated will not attach the new camera to it;
            // this call does.
            Kamera.getInstance().getCamera().setPreviewDisplay(mHolder);                  
        } catch (IOException exception) {
            Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
        }
        
        if(Kamera.getInstance().getCamera() != null){
            Camera.Parameters parameters = Kamera.getInstance().getCamera().getParameters();
            // mPreviewSize is still the previous measure's choice here, because the layout
            // requested by setCamera has not run yet.
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);  
            
            // The new camera's parameters answer the effect and scene-mode queries from now on.
            params = parameters;
            try{
                Kamera.getInstance().getCamera().setParameters(parameters);
            }catch(Exception e){
                Log.e(TAG, "Exception caused by setParameters() after switching camera", e);
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {      
        // The size the parent imposes, or the suggested minimum when the spec is unconstrained.
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);   
        setMeasuredDimension(width, height);
        
        if(!this.isInEditMode()){
            // Height and width are swapped into setOptimalSize(width, height) because supported
            // sizes are landscape while Kamera.open rotates the display 90 degrees, so the view's
            // height is matched against the camera width; onLayout swaps back.
            setOptimalSize(height, width);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            final View child = getChildAt(0);
            
            final int width = r - l;
            final int height = b - t;
            
            // Without a chosen preview size, the view's own size is used swapped, so the scale
            // becomes max(width/height, height/width).
            int previewWidth = height;
            int previewHeight = width;
            if (mPreviewSize != null) {
                // Camera sizes are turned to the view's orientation: a 1280x720 size lays out as
                // 720 wide and 1280 tall.
                previewWidth = mPreviewSize.height;
                previewHeight = mPreviewSize.width;              
            }
           
            // Scale the child to cover the parent and center it.
            float scale = Math.max(1f * width / previewWidth, 1f * height / previewHeight);		
            // Example: view 1080x1776 with preview 720x1280 gives scale max(1.5, 1.3875) = 1.5, a
            // 1080x1920 child, diffY = 72 and bounds (0, -72, 1080, 1848), so 72 pixels are
            // cropped top and bottom.
            int w = (int)(previewWidth * scale);
            int h = (int)(previewHeight * scale);
            		
            // The halving is integer division before widening to float, so an odd overflow drops
            // half a pixel.
            float diffX = (w - width) / 2;				
            float diffY = (h - height) / 2;		
            child.layout(-(int) diffX,  (int)-diffY, (int)(w - diffX), (int)(h - diffY));                      
        }

        // The flag is cleared before the restart, so only the first layout after it is set
        // restarts the preview (startPreview itself requests another layout).
        if(mStartPreview){
            mStartPreview = false;
            startPreview();
        }
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(!this.isInEditMode()){
            try {
                Camera c = Kamera.getInstance().getCamera();
                if(c != null){
                    // Attaching on each creation gives a recreated surface the camera again; the
                    // flag and requestLayout make the next onLayout start the preview with the
                    // measured size.
                    c.setPreviewDisplay(holder);  
                    mStartPreview = true;
                    requestLayout();
                }           
            } catch (IOException e) {
                Log.e(TAG, e.getClass().getName() + ": caused by setPreviewDisplay at Preview#surfaceCreated()", e);
            }
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The flag is cleared first, so only one surface change per setSurfaceChangedEnable(true)
        // restarts the preview.
        if (mSurfaceChangedEnable) {
            mSurfaceChangedEnable = false;
            startPreview();
        }
    }
    
    public void setSurfaceChangedEnable(boolean enable){
        mSurfaceChangedEnable = enable;
    }
       
    public void startPreview(){
        // Any failure, including a null mPreviewSize or no camera, is printed and swallowed, so
        // callers get no signal that the preview did not start.
        try{
            Camera c = Kamera.getInstance().getCamera();                  
            Camera.Parameters parameters = c.getParameters();
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            requestLayout();
            c.setParameters(parameters);
            c.startPreview();                     
        }catch(Exception e){
           e.printStackTrace(); 
        }            
    } 

    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(mSurfaceDestoryEnable){
            // getCamera opens the camera when none is held, so this check itself may open the
            // device.
            if(Kamera.getInstance().getCamera() != null){
                Kamera.getInstance().getCamera().stopPreview();
            }     
        }
    }
    
    public void setSurfaceDestoryEnable(boolean enable){
        mSurfaceDestoryEnable = enable;
    }
    
    private void setOptimalSize(int width, int height) {     
        // Both branches choose the same sizes; the facing only decides whether mFrontPreviewSize
        // or mOutPreviewSize records the result.
        if(Kamera.getInstance().isFrontCamera()){
            mPreviewSize = getOptimalPreviewSize(width,height);
            mPictureSize = getOptimalPictureSize(width,height);
            mFrontPreviewSize.x = mPreviewSize.width;
            mFrontPreviewSize.y = mPreviewSize.height;
        } else {
            mPreviewSize = getOptimalPreviewSize(width,height);
            mPictureSize = getOptimalPictureSize(width,height);
            mOutPreviewSize.x = mPreviewSize.width;
            mOutPreviewSize.y = mPreviewSize.height;
        }
    }
        
    private Camera.Size getOptimalPreviewSize(int width, int height){
        Size optimalSize = null;
        
        // Returns null when no camera is held, when the list is null, or when no supported size
        // fits the bounds of Kamera.optimalPreviewSize.
        Camera c = Kamera.getInstance().getCamera();
        if(c != null){
            mSupportedPreviewSizes = c.getParameters().getSupportedPreviewSizes();
            if(mSupportedPreviewSizes != null) {
                optimalSize = Kamera.optimalPreviewSize(width,height,mSupportedPreviewSizes);
            }
        }     
        return optimalSize;   
    }
    
    private Camera.Size getOptimalPictureSize(int width, int height){
        // Fetched from the camera on the first call only, and later calls reuse that list; the
        // pick uses the same largest-area-within-bounds rule as preview sizes.
        if(mSupportedPictureSizes == null){
            Camera c = Kamera.getInstance().getCamera();         
            mSupportedPictureSizes = c.getParameters().getSupportedPictureSizes();
            
            if(mSupportedPictureSizes == null) return null;         
        }
        
        return Kamera.optimalPreviewSize(width,height,mSupportedPictureSizes);    
    }
    
    public List<String> getSupportedColorEffects(){
        // Answers from the params snapshot, not from a fresh query of the camera.
        return params.getSupportedColorEffects();
    }
    
    public List<String> getSupportedSceneModes(){
        return params.getSupportedSceneModes();
    }
    
    public void setOutCameraPreviewSize(int w, int h){
        mOutPreviewSize.x = w;
        mOutPreviewSize.y = h;
    }
    
    public void setFrontCameraPreviewSize(int w, int h){
        mFrontPreviewSize.x = w;
        mFrontPreviewSize.y = h;
    }
}
