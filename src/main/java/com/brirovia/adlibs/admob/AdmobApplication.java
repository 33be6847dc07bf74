package com.brirovia.adlibs.admob;

import android.app.Application;

/**
 * Base Application of apps that show AdMob ads through this library.
 */
public class AdmobApplication extends Application {

}
