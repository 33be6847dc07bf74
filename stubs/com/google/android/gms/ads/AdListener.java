// Stand-in for Google Mobile Ads' AdListener: hears the outcome of a load.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
