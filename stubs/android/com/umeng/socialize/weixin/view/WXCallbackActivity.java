package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for the Umeng share SDK's WeChat callback screen, which no registry serves: a plain
 * Activity, so that the app's wxapi.WXEntryActivity builds and can be started.
 */
public class WXCallbackActivity extends Activity {
}
