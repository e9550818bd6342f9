// Stand-in for the xinmei365 font SDK (com.xinmei365.fontsdk.callback): the answer to a scan for local fonts.
package com.xinmei365.fontsdk.callback;

import com.xinmei365.fontsdk.bean.Font;

import java.util.List;

public interface FontScanCallBack {
    void onSuccess(List<Font> fonts);

    void onFailure(String errorMsg);
}
