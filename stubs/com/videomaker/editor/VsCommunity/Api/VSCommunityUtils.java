// Stand-in for the community web API client (com.videomaker.editor.VsCommunity.Api): the request id
// sent with server requests, the signed-in user's ("" when signed out).
package com.videomaker.editor.VsCommunity.Api;

public class VSCommunityUtils {
    public static String getRequestID() {
        return VscUserinfoSession.getLoginRequestId();
    }
}
