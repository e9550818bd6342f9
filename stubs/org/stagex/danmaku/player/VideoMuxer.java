// Stand-in for the native muxer of org.stagex.danmaku: the app only stops a running mux, which
// here is the ffmpeg process run by Tools.
package org.stagex.danmaku.player;

import com.xvideostudio.videoeditor.activity.Tools;

public class VideoMuxer {

    public static void nativeAbortTranscodingRunningInfo() {
        Tools.nativeAbortTranscoding();
    }
}
