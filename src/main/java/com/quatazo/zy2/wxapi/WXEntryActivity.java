/*
 * Empty subclass that takes all its behaviour from the Umeng library's WXCallbackActivity.
 */
package com.quatazo.zy2.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {}
