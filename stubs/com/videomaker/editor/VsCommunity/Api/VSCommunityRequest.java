// Stand-in for the community web API client (com.videomaker.editor.VsCommunity.Api): there is no
// community server here, so every request is answered, on the main looper, with a failure
// (code 0) through the VSApiInterFace given with its parameters.
package com.videomaker.editor.VsCommunity.Api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VSCommunityRequest {
    public static final int RESULT_FAILED = 0;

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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.VideoShowActionApiCallBake(actionId, RESULT_FAILED, "community server unreachable");
            }
        });
    }
}
