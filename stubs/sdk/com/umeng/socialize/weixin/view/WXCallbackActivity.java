// Stand-in for the Umeng Social SDK's WXCallbackActivity (WeChat share callback).
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
