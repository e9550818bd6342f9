// Stand-in for the community web API client (com.videomaker.editor.VsCommunity.Api): the answer to
// one request: its action id, 1 for success or another code for failure, and the reply body.
package com.videomaker.editor.VsCommunity.Api;

public interface VSApiInterFace {
    void VideoShowActionApiCallBake(String actionID, int msgID, String msg);
}
