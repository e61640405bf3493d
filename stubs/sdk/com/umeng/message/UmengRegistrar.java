// Stand-in for the Umeng Push SDK's UmengRegistrar: no push service here, so the device has no registration id ("").
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        // Always an empty id, unlike Umeng, which gives the device token once registration has
        // succeeded.
        return "";
    }
}
