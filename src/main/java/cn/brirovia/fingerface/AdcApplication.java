/*
 * Application class that runs the ad library's setup through super.onCreate and then creates one
 * analytics tracker with automatic activity tracking. The three ad unit constants are read by the
 * activities that build banner, interstitial and medium-rectangle ads.
 */
package cn.brirovia.fingerface;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.brirovia.adlibs.admob.AdmobApplication;

public class AdcApplication extends AdmobApplication {

    public static final String AdmobBannerKey = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static final String AdmobInterKey = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static final String AdmobMiddleKey = "YOUR_ADMOB_MEDIUM_RECTANGLE_UNIT_ID";

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("YOUR_ANALYTICS_TRACKING_ID");
            mTracker.enableAutoActivityTracking(true);
        }
    }

}
