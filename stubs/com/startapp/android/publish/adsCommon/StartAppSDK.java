// Stand-in for the StartApp ad SDK (ad services are not served here): init does nothing and no ad
// is ever loaded.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {

    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
