package hl.productor.fxlib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The export encoder's state: the buffer each Output frame is read back into (4 bytes a pixel)
 * and whether the export has been aborted. An abort stops the export at its next frame.
 */
public class VideoEncoder {
    static ByteBuffer encodingBuffer = null;
    static volatile boolean aborted = false;

    public static ByteBuffer allocEncodingBuffer(int width, int height) {
        int size = width * height * 4;
        if (encodingBuffer == null || encodingBuffer.capacity() < size) {
            encodingBuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        }
        aborted = false;
        return encodingBuffer;
    }

    public static boolean isAborted() {
        return aborted;
    }

    public static void AbortEncode() {
        aborted = true;
    }

    public static void ReleaseEncodingBuffer() {
        encodingBuffer = null;
    }
}
