// Stand-in for the Umeng Social SDK's UMShareAPI: no share platform app is installed here, so no result ever comes back through it.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    /**
     * Does nothing here; Umeng passes the platform's result on to the pending share or auth
     * listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
