// Stand-in for the InMobi mediation adapter: only its class is used, as the key of network extras.
package com.google.ads.mediation.inmobi;

import com.google.android.gms.ads.mediation.MediationAdapter;

public class InMobiAdapter implements MediationAdapter {
}
