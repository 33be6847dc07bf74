/*
 * Writes the chosen effect, flash and focus settings onto a capture request builder and builds the
 * request. Camera2StateMachine passes every preview and still request through build, so a setter's
 * change reaches the camera with the next request built. A new instance is made each time a camera
 * opens.
 */
package cn.brirovia.fingerface.newcamera;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RequestCameraBuilder {
    private final SupportCameraFunctions supportCameraFunctions;
    private boolean autofocus=true;
    private boolean flash=false;
    private boolean ae = true;
    private  int effect;

    public RequestCameraBuilder(SupportCameraFunctions supportCameraFunctions) {
        super();
        this.supportCameraFunctions = supportCameraFunctions;
        this.effect=0;


    }

    public CaptureRequest build(CaptureRequest.Builder request){
        request.set(CaptureRequest.CONTROL_EFFECT_MODE, effect);
        // Flash mode is written only when the camera reports a flash unit; otherwise the builder's
        // flash setting is left as it is.
        if(supportCameraFunctions.isEnableFlash() ){
            if(flash){
                // Torch keeps the flash lit continuously rather than firing once.
                request.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
                Log.d("build", "flash:on");

            }else{
                request.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                Log.d("build", "flash:off");
            }
        }
        // Continuous-picture autofocus is set on every request.
        request.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

        return request.build();
    }

    public void setFlash(boolean enable) {
        flash=enable;
    }

    public void setEffect(int effect) {
        this.effect=effect;
    }
}
