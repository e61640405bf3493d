// Stand-in for the Umeng Social SDK's WBShareCallBackActivity (Sina Weibo share callback).
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
