/*
 * Empty subclass: all WeChat callback handling is inherited from WXCallbackActivity.
 */
package com.teltalia.circle.ballgamecircle.ui.web.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity  extends WXCallbackActivity{
}
