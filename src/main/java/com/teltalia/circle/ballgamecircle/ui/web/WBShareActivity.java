/*
 * Empty subclass of the Umeng share callback activity; it adds nothing and inherits all behavior.
 */
package com.teltalia.circle.ballgamecircle.ui.web;

public class WBShareActivity extends com.umeng.socialize.media.WBShareCallBackActivity {
}
