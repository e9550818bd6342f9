// Stand-in for the native muxer of org.stagex.danmaku: the app only stops a running mux, which
// here is the ffmpeg process run by Tools, or the sound mix of the export (hl.productor's
// VideoEncoder).
package org.stagex.danmaku.player;

import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.VideoEncoder;

public class VideoMuxer {

    public static void nativeAbortTranscodingRunningInfo() {
        Tools.nativeAbortTranscoding();
        VideoEncoder.AbortEncode();
    }
}
