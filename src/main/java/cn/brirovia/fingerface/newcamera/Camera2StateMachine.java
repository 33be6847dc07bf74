/*
 * Drives a Camera2 preview and still capture through a chain of State objects: each state's
 * enter() issues an asynchronous camera call, and the matching callback moves on through
 * nextState. The usual path is InitSurface, OpenCamera, CreateSession, Preview; focus, picture
 * taking and the flash, effect and zoom setters leave Preview and return to it. States share the
 * device, session, preview request builder, image reader and RequestCameraBuilder held in fields,
 * and framework callbacks reach only the current state. open must come first; close, device errors
 * and session failures go to Abort, which releases the camera and clears the state.
 */
package cn.brirovia.fingerface.newcamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.util.Arrays;
import java.util.List;

import static android.hardware.camera2.CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM;
import static android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE;
import static android.hardware.camera2.CameraCharacteristics.SENSOR_ORIENTATION;
import static android.hardware.camera2.CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START;
import static android.hardware.camera2.CameraMetadata.CONTROL_AE_STATE_CONVERGED;
import static android.hardware.camera2.CameraMetadata.CONTROL_AE_STATE_FLASH_REQUIRED;
import static android.hardware.camera2.CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED;
import static android.hardware.camera2.CameraMetadata.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED;
import static android.hardware.camera2.CameraMetadata.CONTROL_AF_TRIGGER_CANCEL;
import static android.hardware.camera2.CameraMetadata.CONTROL_AF_TRIGGER_START;
import static android.hardware.camera2.CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER;
import static android.hardware.camera2.CaptureRequest.CONTROL_AF_TRIGGER;
import static android.hardware.camera2.CaptureRequest.SCALER_CROP_REGION;
import static java.lang.Math.max;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2StateMachine {
    /**
     * Lets the caller hear about a camera device error; it is called from the device error
     * callback after Abort has run.
     */
    public interface onErrorListener {
        void onNotSupportCamera();
    }

    private final static String TAG = Camera2StateMachine.class.getSimpleName();
    /**
     * Passed to every camera call and never assigned, so it stays null and Camera2 delivers
     * callbacks on the calling thread's looper.
     */
    private Handler mHandler = null;
    private CameraManager mCameraManager;
    private AutoFitTextureView mTextureView;
    /**
     * Set by takePicture, attached to the image reader when TakePicture enters, and cleared when
     * TakePicture finishes.
     */
    private ImageReader.OnImageAvailableListener mTakePictureListener;

    /**
     * The current state; null before open and after Abort, and every callback checks it, so events
     * arriving after shutdown are dropped.
     */
    private State mState = null;
    /**
     * Waits for the texture view's surface before opening the camera, since CreateSession builds
     * the preview output from that SurfaceTexture.
     */
    private final State mInitSurfaceState = new State("InitSurface") {
        private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                    int width, int height) {
                // doNothing
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // doNothing
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                                  int width, int height) {
                // The listener stays registered after InitSurface, so the event goes to whichever
                // state is current rather than being assumed to be InitSurface.
                if (mState != null) {
                    mState.onSurfaceTextureAvailable(width, height);
                }
            }
        };

        @Override
        public void enter() throws CameraAccessException {
            // If the surface already exists the listener would never fire, so the camera is opened
            // at once.
            if (mTextureView.isAvailable()) {
                nextState(mOpenCameraState);
            } else {
                mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
            }
        }

        @Override
        public void onSurfaceTextureAvailable(int width, int height) {
            nextState(mOpenCameraState);
        }
    };
    /**
     * Passed to Camera2Util.getCameraId to pick the camera; switchCamera flips it between 1 and 0.
     */
    private int cameraKey = 1;
    /**
     * Sensor orientation in degrees, read when the camera opens; it drives the texture transform,
     * the preview size swap, the buffer size and the JPEG orientation.
     */
    private Integer mRotate = 0;
    /**
     * Reads the camera's characteristics, sizes and transforms the preview, creates the JPEG
     * reader, then opens the device; the open completes later in mStateCallback.
     */
    private final State mOpenCameraState = new State("OpenCamera") {

        private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

            @Override
            public void onOpened(CameraDevice camera) {
                if (mState != null) {
                    mState.onCameraOpened(camera);
                }
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
                // The device is closed here too, as onOpened may not have stored it yet.
                camera.close();
                nextState(mAbortState);
            }

            @Override
            public void onError(CameraDevice camera, int error) {
                Log.e(TAG, "CameraDevice:onError:" + error);
                // The device is closed here, as onOpened may not have stored it yet. Abort runs
                // next, and the finally block still tells the listener even if that transition
                // throws.
                camera.close();
                try {
                    nextState(mAbortState);
                } finally {
                    if (mOnErrorListener != null)
                        mOnErrorListener.onNotSupportCamera();
                }
            }
        };

        @Override
        public void enter() throws CameraAccessException {
            String cameraId = Camera2Util.getCameraId(mCameraManager, cameraKey);
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraId);
            SupportCameraFunctions functions = SupportCameraFunctions.load(characteristics);
            // A fresh builder is made on each open, so flash and effect go back to off and 0 after
            // switchCamera.
            requestCameraBuilder = new RequestCameraBuilder(functions);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            mRotate = characteristics.get(SENSOR_ORIENTATION);
            Log.d("camera_info", "rotate" + mRotate);
            effects = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);
            zoom = characteristics.get(SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            mRect = characteristics.get(SENSOR_INFO_ACTIVE_ARRAY_SIZE);

            // The preview size is chosen to fit the display, with sides swapped for 90 and 270
            // degree sensors.
            previewSize = Camera2StateMachine.optimizePreviewSize(map, mDisplaySize, mRotate);

            RectF viewRect = new RectF(0, 0, previewSize.getWidth(), previewSize.getHeight());

            RectF textureViewRect = new RectF(0, 0, mTextureView.getWidth(), mTextureView.getHeight());
            // The view's centre is the pivot for the scale and rotation below.
            float cX = textureViewRect.centerX();
            float cY = textureViewRect.centerY();
            viewRect.offset(cX - viewRect.centerX(),
                    cY - viewRect.centerY());

            Matrix matrix = new Matrix();

            // The still-capture reader exists before openCamera so CreateSession can include its
            // surface in the session.
            mImageReader = Camera2Util.getMaxSizeImageReader(map, ImageFormat.JPEG);

            // The larger ratio makes the preview cover the whole view: a 1080x1920 view over a
            // 720x1280 preview gives max(1.5, 1.5) = 1.5, while a 1080x2000 view gives max(1.5,
            // 1.5625) = 1.5625, so the width overflows and is cropped.
            float scale = max((float) mTextureView.getWidth() / previewSize.getWidth(), (float) mTextureView.getHeight() / previewSize.getHeight());
            matrix.postScale(scale, scale, cX, cY);
            // Only a sensor reporting 0 degrees gets an extra 90 degree turn about the centre;
            // other orientations keep just the scale.
            if (mRotate == 0) {
                Log.d("camera_view", "scale;" + scale);
                matrix.postRotate(mRotate + 90, cX, cY);
            }
            mTextureView.setTransform(matrix);
            // The result arrives in mStateCallback, which hands it to the current state's
            // onCameraOpened.
            mCameraManager.openCamera(cameraId, mStateCallback, mHandler);
            Log.d(TAG, "openCamera:" + cameraId);
        }

        @Override
        public void onCameraOpened(CameraDevice camera) {
            // An earlier open that completed first is closed before this one replaces it.
            if (mCameraDevice != null && mCameraDevice != camera) {
                mCameraDevice.close();
            }
            mCameraDevice = camera;
            // Session creation needs the device, so it starts only once the device is stored.
            nextState(mCreateSessionState);
        }
    };
    private Size previewSize;
    private CameraDevice mCameraDevice;
    /**
     * Builds the preview request and a session with two outputs, the preview surface and the JPEG
     * reader; a still capture can only target surfaces configured in the session, so both are
     * listed now.
     */
    private final State mCreateSessionState = new State("CreateSession") {
        private final CameraCaptureSession.StateCallback mSessionCallback = new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession session) {
                if (mState != null)
                    mState.onSessionConfigured(session);
            }

            // A session that cannot be configured aborts; the error listener is told only of
            // device errors.
            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
                nextState(mAbortState);

            }
        };

        @Override
        public void enter() throws CameraAccessException {
            mPreviewRequestBuilder = mCameraDevice
                    .createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            // The buffer is sized in sensor orientation: as chosen for 0 and 180 degrees, and
            // swapped for 90 and 270, undoing the swap optimizePreviewSize made back to screen
            // orientation.
            if (mRotate % 180 == 0) {
                texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            } else {
                texture.setDefaultBufferSize(previewSize.getHeight(), previewSize.getWidth());
            }

            Surface previewSurface = new Surface(texture);
            mPreviewRequestBuilder.addTarget(previewSurface);
            List<Surface> surfaces = Arrays.asList(previewSurface, mImageReader.getSurface());
            mCameraDevice.createCaptureSession(surfaces, mSessionCallback, mHandler);
        }

        @Override
        public void onSessionConfigured(CameraCaptureSession session) {
            mCaptureSession = session;
            // Preview uses mCaptureSession, so it must be stored before the transition.
            nextState(mPreviewState);
        }
    };
    private ImageReader mImageReader;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private CameraCaptureSession mCaptureSession;
    private RequestCameraBuilder requestCameraBuilder;
    private int[] effects;
    private Float zoom;

    /**
     * Starts or restarts the repeating preview request; other states return here, and re-entering
     * it is how changed flash, effect and zoom settings take effect.
     */
    private final State mPreviewState = new State("Preview") {
        @Override
        public void enter() throws CameraAccessException {
            // The AF trigger is cancelled so a START left on the shared builder by AutoFocus is
            // not sent with every repeated frame.
            mPreviewRequestBuilder.set(CONTROL_AF_TRIGGER,
                    CONTROL_AF_TRIGGER_CANCEL);
            // mCr stays null until zoom sets it; from then on every preview request carries the
            // crop.
            if (mCr != null)
                mPreviewRequestBuilder.set(SCALER_CROP_REGION, mCr);
            mCaptureSession.setRepeatingRequest(
                    requestCameraBuilder.build(mPreviewRequestBuilder), mCaptureCallback, mHandler);
        }

    };

    /**
     * One callback is shared by the repeating request and every single capture; partial and total
     * results both go to the current state, with isCompleted telling them apart.
     */
    private final CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureProgressed(CameraCaptureSession session,
                                        CaptureRequest request, CaptureResult partialResult) {
            onCaptureResult(partialResult, false);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                                       CaptureRequest request, TotalCaptureResult result) {
            onCaptureResult(result, true);
        }

        private void onCaptureResult(CaptureResult result, boolean isCompleted) {
            try {
                if (mState != null)
                    mState.onCaptureResult(result, isCompleted);
            } catch (CameraAccessException e) {
                // An access failure while a state handles a result ends in Abort.
                Log.e(TAG, "handle():", e);
                nextState(mAbortState);
            }
        }

    };
    /**
     * Sends one request with the AF trigger started, then stays here while the still-running
     * repeating preview keeps delivering results, until AF reports a locked state.
     */
    private final State mAutoFocusState = new State("AutoFocus") {
        @Override
        public void enter() throws CameraAccessException {
            mPreviewRequestBuilder.set(CONTROL_AF_TRIGGER,
                    CONTROL_AF_TRIGGER_START);
            mCaptureSession.capture(requestCameraBuilder.build(mPreviewRequestBuilder), mCaptureCallback, mHandler);
            Log.d("autofocus", "enter");
        }

        @Override
        public void onCaptureResult(CaptureResult result, boolean isCompleted)
                throws CameraAccessException {
            Log.d("autofocus", "onCaptureResult");
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            // A missing AF state also ends the focus step
            boolean afLocked = afState == null
                    || afState == CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CONTROL_AF_STATE_NOT_FOCUSED_LOCKED;
            if (afLocked) {
                nextState(mPreviewState);
            }
        }
    };
    /**
     * Starts an auto-exposure precapture sequence and returns to Preview once AE has converged,
     * asks for flash, or reports no state.
     */
    private final State mAutoExposureState = new State("AutoExposure") {

        @Override
        public void enter() throws CameraAccessException {
            Log.d("autofocus", "mAutoExposureState :enter");
            mPreviewRequestBuilder.set(CONTROL_AE_PRECAPTURE_TRIGGER,
                    CONTROL_AE_PRECAPTURE_TRIGGER_START);
            mCaptureSession.capture(requestCameraBuilder.build(mPreviewRequestBuilder), mCaptureCallback, mHandler);

        }

        @Override
        public void onCaptureResult(CaptureResult result, boolean isCompleted)
                throws CameraAccessException {
            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
            boolean aeLocked = aeState == null
                    || aeState == CONTROL_AE_STATE_CONVERGED || aeState == CONTROL_AE_STATE_FLASH_REQUIRED;
            if (aeLocked) {
                nextState(mPreviewState);
            }
        }
    };
    /**
     * Sends one request built from the preview builder and moves to TakePicture on the first
     * result it sees, partial or total, giving the pipeline one round trip before the still
     * capture.
     */
    private final State mPreTakePicture = new State("AutoFocus") {
        @Override
        public void enter() throws CameraAccessException {
            mCaptureSession.capture(requestCameraBuilder.build(mPreviewRequestBuilder), mCaptureCallback, mHandler);
            Log.d("autofocus", "enter");
        }

        @Override
        public void onCaptureResult(CaptureResult result, boolean isCompleted)
                throws CameraAccessException {
            nextState(mTakePictureState);
        }
    };
    /**
     * Captures one still JPEG into the image reader, then returns to Preview once the capture has
     * fully completed.
     */
    private final State mTakePictureState = new State("TakePicture") {

        @Override
        public void enter() throws CameraAccessException {
            final CaptureRequest.Builder captureBuilder = mCameraDevice
                    .createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(mImageReader.getSurface());

            // JPEG orientation is set only for 90 and 270 degree sensors; for 0 and 180 no
            // orientation is set on the request.
            if (mRotate == 270) {
                captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, 270);
            } else if (mRotate == 90) {
                captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, 90);
            }

            // Attached just before the capture, so the reader hands this JPEG to the listener
            // given to takePicture.
            mImageReader.setOnImageAvailableListener(mTakePictureListener, mHandler);

            // The repeating preview is stopped so the still request is not queued behind preview
            // frames; Preview restarts it when this state hands back.
            mCaptureSession.stopRepeating();
            mCaptureSession.capture(requestCameraBuilder.build(captureBuilder), mCaptureCallback, mHandler);

        }

        @Override
        public void onCaptureResult(CaptureResult result, boolean isCompleted)
                throws CameraAccessException {
            // Only the total result ends the capture; partial results keep the state waiting.
            if (isCompleted) {
                nextState(mPreviewState);
            }
        }

        @Override
        public void finish() throws CameraAccessException {
            mCaptureSession.capture(requestCameraBuilder.build(mPreviewRequestBuilder), mCaptureCallback, mHandler);
            mTakePictureListener = null;
        }

    };
    /**
     * Releases everything and leaves no current state, so later callbacks are ignored and open may
     * be called again.
     */
    private final State mAbortState = new State("Abort") {
        @Override
        public void enter() throws CameraAccessException {
            shutdown();
            nextState(null);
        }

    };
    /**
     * Crop region set by zoom, in sensor active-array coordinates; kept across re-entries of
     * Preview.
     */
    private Rect mCr;
    private onErrorListener mOnErrorListener = null;
    /**
     * The sensor's active array, read when the camera opens; zoom computes its crop from it.
     */
    private Rect mRect;
    /**
     * Display size from the constructor, the upper bound when picking a preview size.
     */
    private Point mDisplaySize;


    public Camera2StateMachine(Point size) {
        mDisplaySize = size;
    }

    /**
     * A second start is rejected; the state must be null, which holds before the first open and
     * after Abort.
     */
    public void open(Activity activity, AutoFitTextureView textureview) {
        if (mState != null)
            throw new IllegalStateException("Alrady started state=" + mState);
        mTextureView = textureview;
        mCameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        nextState(mInitSurfaceState);
    }

    /**
     * Returns false without storing the listener unless the steady preview is running, so a
     * capture cannot start while opening, focusing or capturing. On true the JPEG arrives later
     * through the listener.
     */
    public boolean takePicture(ImageReader.OnImageAvailableListener listener) {
        if (mState != mPreviewState)
            return false;
        mTakePictureListener = listener;
        nextState(mPreTakePicture);
        return true;
    }

    /**
     * Goes through Abort so the current state's finish runs before resources are released.
     */
    public void close() {
        nextState(mAbortState);
    }

    /**
     * Closes session, device and reader in that order and nulls each, so a second call does
     * nothing; it does not change mState.
     */
    private void shutdown() {
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    /**
     * Every transition goes through here: the old state's finish runs, then the new state's enter,
     * which usually starts an async call whose callback makes the next transition. A
     * CameraAccessException from either step releases the camera but leaves mState set to the new
     * state.
     */
    private void nextState(State nextState) {
        Log.d(TAG, "state: " + mState + "->" + nextState);
        try {
            if (mState != null)
                mState.finish();
            mState = nextState;
            if (mState != null)
                mState.enter();
        } catch (CameraAccessException e) {
            Log.e(TAG, "next(" + nextState + ")", e);
            e.printStackTrace();
            shutdown();
        }
    }

    /**
     * Base for all states; every hook does nothing by default, so each state overrides only the
     * events it reacts to.
     */
    private abstract class State {
        private String mName;

        public State(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return this.mName;
        }

        public void enter() throws CameraAccessException {
        }

        public void onSurfaceTextureAvailable(int width, int height) {
        }

        public void onCameraOpened(CameraDevice camera) {
        }

        public void onSessionConfigured(CameraCaptureSession session) {

        }

        public void onCaptureResult(CaptureResult result, boolean isCompleted)
                throws CameraAccessException {
        }

        public void finish() throws CameraAccessException {
        }

    }

    /**
     * Re-entering Preview rebuilds the repeating request so the new flash setting takes effect;
     * in any other state it is kept until Preview is entered. This needs OpenCamera to have run
     * first, or requestCameraBuilder is null.
     */
    public void flash(boolean enable) {
        requestCameraBuilder.setFlash(enable);
        if (mState == mPreviewState)
            nextState(mPreviewState);
    }

    /**
     * Focus starts only from the steady preview, like takePicture: while the camera is opening
     * there is no session yet, and the open must go on.
     */
    public void autoFocus() {
        if (mState == mPreviewState)
            nextState(mAutoFocusState);
    }

    /**
     * Stored in the request builder and applied by re-entering Preview; like flash, it needs
     * OpenCamera to have run.
     */
    public void effect(int effect) {
        requestCameraBuilder.setEffect(effect);
        if (mState == mPreviewState)
            nextState(mPreviewState);
    }

    /**
     * Flips cameraKey, releases everything and opens the other camera straight away, without
     * waiting for the surface as InitSurface does.
     */
    public void switchCamera() {
        cameraKey = cameraKey == 1 ? 0 : 1;
        shutdown();
        nextState(mOpenCameraState);
    }

    /**
     * v is a fraction of the maximum digital zoom: the factor is v times zoom, and a factor under
     * 1 leaves the crop unchanged. With a 4x maximum, v = 0.5 gives 2x. Needs OpenCamera to have
     * read zoom and mRect.
     */
    public synchronized void zoom(float v) {
        float current = v * zoom;
        if (current >= 1.0) {
            // The crop side is the array side divided by the factor, so a larger factor gives a
            // smaller crop.
            float cw = mRect.width() / current;
            float ch = mRect.height() / current;
            Log.d("zoom", "max" + zoom + "/c:" + current + "/" + v);
            Log.d("zoom", "rect" + mRect.width() + "/h:" + mRect.height());
            Log.d("zoom", "w" + cw + "/h:" + ch);
            // The crop is centred on the array. A 4000x3000 array at 2x gives a crop of 1000,750
            // to 3000,2250.
            int left = (int) ((mRect.width() - cw) / 2);
            int top = (int) ((mRect.height() - ch) / 2);
            // Fractional sizes are truncated by the int casts.
            mCr = new Rect(left, top, left + (int) cw, top + (int) ch);
            if (mState == mPreviewState)
                nextState(mPreviewState);
        }
    }

    /**
     * The maximum digital zoom of the open camera; null before OpenCamera has run.
     */
    public Float getZoom() {
        return zoom;
    }

    /**
     * Picks the widest JPEG output size that fits inside the screen in sensor orientation. A
     * 1080x1920 screen at 90 degrees becomes 1920x1080; among 4000x3000, 1920x1080 and 1280x720
     * the widest that fits is 1920x1080, returned as 1080x1920. If none fits, 0x0 is returned.
     */
    private static Size optimizePreviewSize(StreamConfigurationMap sc,
                                            Point screen, Integer rotate) {
        Point tempScreen;
        if (rotate % 180 != 0) {
            tempScreen = new Point(screen.y, screen.x);
        } else {
            tempScreen = new Point(screen.x, screen.y);
        }
        Log.d("optimizePreviewSize", tempScreen.x + "," + tempScreen.y);
        Size[] sizes = sc.getOutputSizes(ImageFormat.JPEG);
        Size best = new Size(0, 0);
        for (Size size : sizes) {
            // Only a strictly wider size replaces best, so on equal widths the first one seen is
            // kept.
            if (tempScreen.x >= size.getWidth() && tempScreen.y>=size.getHeight() && size.getWidth() > best.getWidth()) {
                best = size;
            }
        }
        // The width and height are swapped back for 90 and 270 only, as the screen was.
        if(rotate % 180 == 0){
            return new Size(best.getWidth(),best.getHeight());
        }else  {
            return new Size(best.getHeight(),best.getWidth());
        }

    }

    /**
     * Called from the device error callback, which skips it when null.
     */
    public void setOnErrorListener(onErrorListener listener) {
        this.mOnErrorListener = listener;
    }
}
