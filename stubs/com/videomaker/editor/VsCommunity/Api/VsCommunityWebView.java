// Stand-in for the community web API client (com.videomaker.editor.VsCommunity.Api): the web view
// the community pages load in; a plain WebView.
package com.videomaker.editor.VsCommunity.Api;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class VsCommunityWebView extends WebView {
    public VsCommunityWebView(Context context) {
        super(context);
    }

    public VsCommunityWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
