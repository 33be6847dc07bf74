// Stand-in for Google Mobile Ads' mediation adapter type, which network extras are keyed by.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
}
