// Stand-in for Google Mobile Ads' AdRequest: holds the mediation extras it is built with.
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * The extras are stored but nothing in this stub reads them back, unlike the real AdRequest,
     * whose getNetworkExtrasBundle returns the bundle kept for an adapter class.
     */
    private final Map<Class<? extends MediationAdapter>, Bundle> mNetworkExtras;

    private AdRequest(Builder builder) {
        mNetworkExtras = new HashMap<Class<? extends MediationAdapter>, Bundle>(builder.mNetworkExtras);
    }

    public static final class Builder {

        private final Map<Class<? extends MediationAdapter>, Bundle> mNetworkExtras =
                new HashMap<Class<? extends MediationAdapter>, Bundle>();

        public Builder addNetworkExtrasBundle(Class<? extends MediationAdapter> adapterClass, Bundle extras) {
            mNetworkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
