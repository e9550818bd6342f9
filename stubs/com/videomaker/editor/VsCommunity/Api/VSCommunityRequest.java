// Stand-in for the community web API client (com.videomaker.editor.VsCommunity.Api): a request is
// its parameters as JSON, posted to the app's zone server (ConfigServer's setting) at the action's
// path; the answer comes back on the main looper through the VSApiInterFace given with the
// parameters, with code 1 and the answer's text when the server answers retCode 1, else code 0.
package com.videomaker.editor.VsCommunity.Api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import media.video.music.slideshow.effect.control.ServerApi;

import org.json.JSONObject;

public class VSCommunityRequest {
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_OK = 1;

    private Object param;
    private Context context;
    private VSApiInterFace callback;

    private VSCommunityRequest() {
    }

    /** A new request each time, so parallel callers keep their own parameters and callbacks. */
    public static VSCommunityRequest getInstance() {
        return new VSCommunityRequest();
    }

    public void putParam(Object param, Context context, VSApiInterFace callback) {
        this.param = param;
        this.context = context;
        this.callback = callback;
    }

    public void sendRequest(final String actionId) {
        final VSApiInterFace target = callback;
        if (target == null) {
            return;
        }
        final String body = param == null ? "{}" : new Gson().toJson(param);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = ServerApi.requestZoneText(actionId, body);
                int code = RESULT_FAILED;
                try {
                    if (text != null && new JSONObject(text).optInt("retCode", RESULT_FAILED) == RESULT_OK) {
                        code = RESULT_OK;
                    }
                } catch (Exception e) {
                    code = RESULT_FAILED;
                }
                final int answer = code;
                final String msg = text != null ? text : "server unreachable";
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        target.VideoShowActionApiCallBake(actionId, answer, msg);
                    }
                });
            }
        }).start();
    }
}
