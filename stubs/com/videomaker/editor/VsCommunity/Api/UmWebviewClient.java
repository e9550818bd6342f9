// Stand-in for the community web API client (com.videomaker.editor.VsCommunity.Api): the web view
// client of the community pages; a plain WebViewClient, links load in the same view.
package com.videomaker.editor.VsCommunity.Api;

import android.webkit.WebViewClient;

public class UmWebviewClient extends WebViewClient {
}
