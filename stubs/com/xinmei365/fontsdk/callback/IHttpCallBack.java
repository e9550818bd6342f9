// Stand-in for the xinmei365 font SDK (com.xinmei365.fontsdk.callback): the answer to a request to the font server.
package com.xinmei365.fontsdk.callback;

public interface IHttpCallBack {
    void onSuccess(Object result);

    void onErr(int errorCode, String errorMsg);
}
