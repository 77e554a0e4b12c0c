// Stand-in for the Umeng social SDK's WeChat callback activity
// (com.umeng.socialize.weixin.view.WXCallbackActivity), a sign-in and share service stand-in:
// a plain activity with nothing of its own.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
