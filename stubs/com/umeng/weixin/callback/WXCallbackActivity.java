// Stand-in for Umeng's WeChat callback (com.umeng.weixin.callback): the activity WeChat returns to
// after a share; with no WeChat here it has nothing to deliver and closes at once.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
