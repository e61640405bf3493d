/*
 * Holds the WeChat app id that AppRegister registers with the SDK.
 */
package com.teltalia.circle.ballgamecircle.wxapi;

public class WechatPayConstants {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
