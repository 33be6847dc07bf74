/*
 * Records once per camera which flash, effect, autofocus and auto-exposure modes the
 * CameraCharacteristics report, for RequestCameraBuilder to consult; load is the only way to
 * create one.
 */
package cn.brirovia.fingerface.newcamera;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SupportCameraFunctions {
    public final int[]  autoFocus;
    public final int[] aes;
    public final int[] effects;
    public final Boolean enableFlash;

    private SupportCameraFunctions(CameraCharacteristics characteristics) {
        // FLASH_INFO_AVAILABLE reports whether the camera has a flash unit.
        enableFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        Log.d("enable", "flash:" + enableFlash);
        effects = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);
        autoFocus = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        aes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
    }

    public static SupportCameraFunctions load(CameraCharacteristics characteristics){
        return new SupportCameraFunctions(characteristics);
    }

    public boolean isEnableFlash(){
        return enableFlash;
    }
    /**
     * Each of these checks is true only when the mode list exists and holds at least one mode.
     */
    public boolean isEnableAutoFocus(){
        return autoFocus!=null && autoFocus.length>0;
    }
    public boolean isEnableEffects(){
        return effects !=null && effects.length>0;
    }
    public boolean isEnableAes(){
        return aes!=null && aes.length>0;
    }

}
