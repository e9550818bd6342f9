// Stand-in for the xinmei365 font SDK (com.xinmei365.fontsdk.callback): the answer to a typeface request.
package com.xinmei365.fontsdk.callback;

import android.graphics.Typeface;

import com.xinmei365.fontsdk.bean.FailureInfo;

public interface FontTypefaceCallBack {
    void onSuccess(String fontId, Typeface typeface);

    void onFailure(FailureInfo failureInfo);
}
