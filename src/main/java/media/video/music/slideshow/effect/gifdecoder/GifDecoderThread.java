/*
 * Runs a GIF decode on its own thread. run calls decode, which reads the header and then loops
 * over the blocks; readExtension stores graphic control values that the next readImage uses.
 * readImage gets the pixels from decodeLzw, draws them onto one canvas kept across frames, copies
 * that canvas into a Bitmap frame and then applies the disposal method. Frames are appended under
 * the object's lock, so other threads can read them through the synchronized getters while
 * decoding goes on, and free sets a volatile flag that ends the loop.
 */
package media.video.music.slideshow.effect.gifdecoder;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a GIF (87a/89a) on its own thread into whole-picture frames: LZW image data, global and
 * local colour tables, transparency, interlacing and the frame disposal methods. The listener is
 * told after each frame and at the end.
 */
public class GifDecoderThread extends Thread {

    /** Delay used for a frame whose GIF delay is 0, as browsers do. */
    private static final int DEFAULT_DELAY_MS = 100;
    /**
     * The LZW table is at most this size because codes are at most 12 bits wide.
     */
    private static final int MAX_CODES = 4096;

    private InputStream in;
    private final GifParseListener listener;
    private final ArrayList<GifFrame> frames = new ArrayList<GifFrame>();
    /**
     * This flag is volatile because free runs on another thread while decode polls it.
     */
    private volatile boolean freed;

    private int width;
    private int height;
    private int[] globalColors;
    private int backgroundIndex;

    // from the graphic control extension before an image
    private int disposal;
    private boolean transparent;
    private int transparentIndex;
    /**
     * These four are reset after each image, so an image without a control extension gets no
     * transparency, disposal 0 and the default delay.
     */
    private int delayMs;

    public GifDecoderThread(InputStream in, GifParseListener listener) {
        super("GifDecoder");
        this.in = new BufferedInputStream(in);
        this.listener = listener;
    }

    @Override
    public void run() {
        // Any IOException, including a stream that ends early, is reported as ok=false, though
        // frames already added stay readable. The final parseOk passes -1, which sets it apart
        // from the per-frame calls that pass the frame count. After free, no final call is made.
        boolean ok;
        try {
            ok = decode();
        } catch (IOException e) {
            ok = false;
        } finally {
            close();
        }
        if (freed) {
            return;
        }
        if (listener != null) {
            listener.parseOk(ok, -1);
        }
    }

    public synchronized int getFrameCount() {
        return frames.size();
    }

    public synchronized GifFrame getFrame(int index) {
        return index >= 0 && index < frames.size() ? frames.get(index) : null;
    }

    /** Delay of the frame in ms, -1 for no such frame. */
    public synchronized int getFrameDelay(int index) {
        GifFrame frame = getFrame(index);
        return frame == null ? -1 : frame.delay;
    }

    /**
     * Stops decoding and forgets the frames. Their bitmaps are left to whoever took them.
     */
    public void free() {
        // The flag is set before the lock is taken, so decode stops at its next block, and
        // readImage's check under the same lock keeps a frame built in the meantime from being
        // added after the clear.
        freed = true;
        synchronized (this) {
            frames.clear();
        }
    }

    private void close() {
        try {
            in.close();
        } catch (IOException e) {
            // nothing left to read
        }
    }

    private boolean decode() throws IOException {
        byte[] header = new byte[6];
        readFully(header);
        String signature = new String(header, "US-ASCII");
        // Only the GIF prefix is checked, so both 87a and 89a pass.
        if (!signature.startsWith("GIF")) {
            return false;
        }
        width = readShort();
        height = readShort();
        int packed = read();
        backgroundIndex = read();
        read(); // pixel aspect ratio
        if ((packed & 0x80) != 0) {
            // The low three bits n give 2^(n+1) entries: n=7 gives 2 << 7 = 256.
            globalColors = readColorTable(2 << (packed & 7));
        }
        if (width <= 0 || height <= 0) {
            return false;
        }
        // One canvas serves the whole file: each image is drawn over whatever earlier frames and
        // disposals left.
        int[] canvas = new int[width * height];
        while (!freed) {
            int block = read();
            if (block == 0x21) {
                readExtension();
            } else if (block == 0x2C) {
                if (!readImage(canvas)) {
                    return false;
                }
            } else if (block == 0x3B) {
                break;
            } else {
                // a file cut short (or padding) ends the frames read so far
                break;
            }
        }
        // A file with no image counts as a failure even when it ends cleanly.
        return !frames.isEmpty();
    }

    private void readExtension() throws IOException {
        int label = read();
        if (label == 0xF9) {
            read(); // block size, 4
            int packed = read();
            disposal = (packed >> 2) & 7;
            transparent = (packed & 1) != 0;
            // The delay is stored in hundredths of a second, so 5 becomes 50 ms.
            delayMs = readShort() * 10;
            transparentIndex = read();
            read(); // terminator
        } else {
            // The data sub-blocks of every other extension are skipped unread.
            skipSubBlocks();
        }
    }

    private boolean readImage(int[] canvas) throws IOException {
        int left = readShort();
        int top = readShort();
        int w = readShort();
        int h = readShort();
        int packed = read();
        boolean interlaced = (packed & 0x40) != 0;
        // A local table applies to this image only; with neither a local nor a global table, the
        // image cannot be coloured and decoding fails.
        int[] colors = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalColors;
        if (colors == null) {
            return false;
        }
        byte[] pixels = decodeLzw(w * h);

        // Disposal 3 needs the canvas as it was before this image, so the copy is taken before
        // drawing.
        int[] previous = disposal == 3 ? canvas.clone() : null;
        for (int row = 0; row < h; row++) {
            // Interlaced data stores rows in pass order, so each stored row is mapped to its line
            // in the image.
            int line = interlaced ? interlacedLine(row, h) : row;
            int y = top + line;
            // Anything outside the logical screen is clipped: rows below it are skipped, and a
            // column to the right ends the row.
            if (y >= height) {
                continue;
            }
            for (int col = 0; col < w; col++) {
                int x = left + col;
                if (x >= width) {
                    break;
                }
                int index = pixels[row * w + col] & 0xFF;
                // Transparent pixels leave the canvas as it is, which is how a frame builds on the
                // earlier ones.
                if (transparent && index == transparentIndex) {
                    continue;
                }
                // An index past the colour table gives 0, which is fully transparent black.
                canvas[y * width + x] = index < colors.length ? colors[index] : 0;
            }
        }
        // Bitmap.createBitmap copies the colours, so later drawing on the canvas does not change
        // this frame.
        Bitmap bitmap = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
        int count;
        synchronized (this) {
            if (freed) {
                // If free was called while this frame was built, the frame is dropped, and
                // decode's loop then ends on the flag.
                return true;
            }
            frames.add(new GifFrame(bitmap, delayMs == 0 ? DEFAULT_DELAY_MS : delayMs));
            count = frames.size();
        }
        if (listener != null) {
            // The listener is called outside the lock, so other threads can use the getters while
            // it runs.
            listener.parseOk(true, count);
        }

        // prepare the canvas for the next frame
        if (disposal == 2) {
            // Disposal 2 clears only this image's rectangle, clipped to the screen, to the
            // background colour; it uses 0 instead when the image had transparency or the
            // background index has no global colour.
            int background = transparent || globalColors == null || backgroundIndex >= globalColors.length
                    ? 0 : globalColors[backgroundIndex];
            for (int y = top; y < Math.min(top + h, height); y++) {
                for (int x = left; x < Math.min(left + w, width); x++) {
                    canvas[y * width + x] = background;
                }
            }
        } else if (disposal == 3) {
            System.arraycopy(previous, 0, canvas, 0, canvas.length);
        }
        disposal = 0;
        transparent = false;
        delayMs = 0;
        return true;
    }

    /** Row of the picture stored as the n-th row of an interlaced image (passes 8, 8+4, 4+2, 2+1). */
    private static int interlacedLine(int n, int h) {
        int pass1 = (h + 7) / 8;
        if (n < pass1) {
            return n * 8;
        }
        n -= pass1;
        int pass2 = (h + 3) / 8;
        if (n < pass2) {
            return n * 8 + 4;
        }
        n -= pass2;
        int pass3 = (h + 1) / 4;
        if (n < pass3) {
            return n * 4 + 2;
        }
        return (n - pass3) * 2 + 1;
    }

    /** The colour indexes of one image: variable-length LZW codes, low bit first, in sub-blocks. */
    private byte[] decodeLzw(int pixelCount) throws IOException {
        byte[] pixels = new byte[pixelCount];
        int minCodeSize = read();
        // With minCodeSize 8, clear is 256, end is 257, the first free entry is 258, and codes
        // start 9 bits wide.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        // Entries below clear are single colour indexes, so each one's suffix is the index itself
        // and the chain walk stops there.
        for (int code = 0; code < clear && code < MAX_CODES; code++) {
            suffix[code] = (byte) code;
        }

        int old = -1;
        int first = 0;
        int written = 0;
        int bits = 0;
        int bitCount = 0;
        int blockLeft = 0;
        // A code size outside 1 to 11 is not decoded; the pixels stay 0 and only the data
        // sub-blocks are skipped.
        boolean done = minCodeSize < 1 || minCodeSize > 11;
        while (!done) {
            // Bits are gathered low bit first across sub-block boundaries until one whole code is
            // available; a block of length zero ends the data.
            while (bitCount < codeSize) {
                if (blockLeft == 0) {
                    blockLeft = read();
                    if (blockLeft == 0) {
                        done = true;
                        break;
                    }
                }
                bits |= read() << bitCount;
                bitCount += 8;
                blockLeft--;
            }
            if (done) {
                // The zero-length terminator has just been consumed, so nothing is left to skip;
                // pixels not reached stay index 0.
                return pixels; // data ended before the end code
            }
            int code = bits & ((1 << codeSize) - 1);
            bits >>>= codeSize;
            bitCount -= codeSize;

            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            // The end code stops decoding; a code above next is not yet in the table, so the data
            // is treated as ending there.
            if (code == end || code > next) {
                break;
            }
            // The first code after a clear is a plain colour and adds no table entry.
            if (old == -1) {
                if (written < pixelCount) {
                    pixels[written++] = suffix[code];
                }
                old = code;
                first = code;
                continue;
            }
            int in = code;
            int top = 0;
            // A code equal to next is the previous string plus that string's own first colour, so
            // first is pushed and the walk starts from old.
            if (code == next) {
                stack[top++] = (byte) first;
                code = old;
            }
            // The chain is walked back to a literal, and the colours are pushed onto a stack so
            // they come out in order; writing stops at pixelCount even if the string is longer.
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[top++] = (byte) first;
            while (top > 0 && written < pixelCount) {
                pixels[written++] = stack[--top];
            }
            // The new entry is the previous string plus the first colour of this one. The width
            // grows when next reaches 2^codeSize (512 takes 9 bits to 10), up to 12 bits; once the
            // table is full, no entry is added until a clear code comes.
            if (next < MAX_CODES) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            old = in;
        }
        // After the end code, the rest of the current sub-block and any further sub-blocks are
        // skipped, so the next read lands on a block type.
        for (; blockLeft > 0; blockLeft--) {
            read();
        }
        skipSubBlocks();
        return pixels;
    }

    private int[] readColorTable(int size) throws IOException {
        byte[] rgb = new byte[size * 3];
        readFully(rgb);
        int[] colors = new int[size];
        for (int i = 0; i < size; i++) {
            colors[i] = 0xFF000000 | (rgb[i * 3] & 0xFF) << 16 | (rgb[i * 3 + 1] & 0xFF) << 8 | (rgb[i * 3 + 2] & 0xFF);
        }
        return colors;
    }

    private void skipSubBlocks() throws IOException {
        int size;
        while ((size = read()) > 0) {
            for (int i = 0; i < size; i++) {
                read();
            }
        }
    }

    private int read() throws IOException {
        int b = in.read();
        if (b < 0) {
            // End of stream throws at every point of the file, and run reports it as a failed
            // parse.
            throw new IOException("GIF data ends early");
        }
        return b;
    }

    private int readShort() throws IOException {
        // The value is read little-endian: the bytes 0x40, 0x01 give 320.
        return read() | read() << 8;
    }

    private void readFully(byte[] buffer) throws IOException {
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) read();
        }
    }
}
