// Stand-in for the community web API client (com.videomaker.editor.VsCommunity.Api): the signed-in
// user's request id for this process ("" when signed out).
package com.videomaker.editor.VsCommunity.Api;

public class VscUserinfoSession {
    private static String loginRequestId = "";

    public static synchronized void setLoginRequestId(String requestId) {
        loginRequestId = requestId == null ? "" : requestId;
    }

    static synchronized String getLoginRequestId() {
        return loginRequestId;
    }
}
