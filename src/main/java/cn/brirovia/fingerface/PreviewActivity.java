/*
 * Shows the picture whose URI arrives in the starting intent in a PreviewView, with a banner ad
 * below. Confirm stores the view's saved rectangle bitmap in the static RectBitmap.rectBmp, then
 * finishes. It opens GuideActivity on the first confirm ever, tracked by a preference, and
 * EditActivity after that. Back returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package cn.brirovia.fingerface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.brirovia.fingerface.bean.RectBitmap;
import cn.brirovia.fingerface.utils.Constant;
import cn.brirovia.fingerface.view.PreviewView;

import com.brirovia.adlibs.admob.AdMob;

public class PreviewActivity extends Activity {
    
    private PreviewView previewView;
    private Button confirmBtn;
    private Button backBtn;
    private boolean isClicked;
    private AdMob adMob;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        Intent intent = this.getIntent();
        Uri imageUri = intent.getData();
        
        previewView = (PreviewView) this.findViewById(R.id.zoom_view);
        confirmBtn = (Button) this.findViewById(R.id.zoom_sure_btn);
        backBtn = (Button) this.findViewById(R.id.zoom_back_btn);
        // Initialises the view only when the intent carries a URI.
        if(imageUri != null && !imageUri.equals("")) {
            previewView.init(imageUri);
        }
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The first tap sets isClicked, so a repeated tap saves and starts nothing more.
                if (!isClicked) {
                    isClicked = true;
                    confirmAction();
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(PreviewActivity.this, MainActivity.class);
                // If MainActivity is already in the task, the activities above it are cleared
                // rather than a second copy being stacked.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        
        // add ad
        adMob = new AdMob(this);
        adMob.set(AdcApplication.AdmobBannerKey);
        adMob.buildAd();
        adMob.start((LinearLayout) findViewById(R.id.openxad));
    }
    
    /**
     * confirm action
     */
    private void confirmAction() {
        
        Intent i = new Intent();
        // Taken before finish, since onDestroy recycles the view's bitmap.
        RectBitmap.rectBmp = previewView.saveRectBmp();
        SharedPreferences sp = getSharedPreferences(Constant.FINGER_PREFERENCE, Context.MODE_PRIVATE);
        // The default true makes an absent key count as the first open.
        boolean isFirstOepn = sp.getBoolean(Constant.OPEN_GUIDE_KEY, true);
        if (isFirstOepn) {
            i.setClass(this, GuideActivity.class);
            SharedPreferences.Editor mEditor = sp.edit();
            mEditor.putBoolean(Constant.OPEN_GUIDE_KEY, false);
            // commit writes synchronously, so the guide flag is stored before this screen
            // finishes.
            mEditor.commit();
        } else {
            i.setClass(this, EditActivity.class);
        }
        startActivity(i);
        finish();

    }
    
    @Override    
    public void onResume() {
        super.onResume();
        adMob.resume();
    }
    
    @Override    
    public void onPause() {
        super.onPause();
        adMob.pause();
    }
    
    @Override
    protected void onDestroy() {       
        // Guards the recycle in case the view was never found; the ad is destroyed after the
        // activity's own teardown.
        if(previewView != null) {
            previewView.recycleBitmap();
        }
        super.onDestroy();
        adMob.destroy();
    }   
    
}
