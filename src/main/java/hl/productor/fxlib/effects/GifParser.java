/*
 * Walks a GIF stream with a DataInputStream. parse checks the signature and uses skip and
 * skipSubBlocks to pass over colour tables and data it does not need. It sums the delays of
 * graphic control extensions until the trailer. Any read failure or unexpected block gives null,
 * and try-with-resources closes the file on every path.
 */
package hl.productor.fxlib.effects;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import media.video.music.slideshow.effect.gif.GifInfo;

/**
 * Reads a GIF file's blocks and adds up the frame delays of its graphic control extensions (in
 * hundredths of a second) into the length of one play. Returns null for a file that is not a GIF
 * or cannot be read.
 */
public class GifParser {
    public static GifInfo parse(String path) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] header = new byte[13];
            in.readFully(header);
            if (header[0] != 'G' || header[1] != 'I' || header[2] != 'F') {
                return null;
            }
            // Bit 0x80 of the packed flags says a global colour table follows, with
            // 2^((flags&7)+1) entries of three bytes: flags 0xF7 skips 3*256 = 768 bytes.
            int flags = header[10] & 0xff;
            if ((flags & 0x80) != 0) {
                skip(in, 3 * (1 << ((flags & 7) + 1)));
            }
            int delay = 0;
            while (true) {
                int block = in.read();
                if (block == 0x3B || block < 0) {
                    break;
                } else if (block == 0x21) {
                    int label = in.read();
                    // 0xF9 marks a graphic control extension, whose bytes 1 and 2 hold the frame
                    // delay little-endian; bytes 0x0A, 0x00 add 10 hundredths.
                    if (label == 0xF9) {
                        int size = in.read();
                        byte[] gce = new byte[size];
                        in.readFully(gce);
                        delay += (gce[1] & 0xff) | ((gce[2] & 0xff) << 8);
                    }
                    // After a graphic control block this consumes only its zero terminator; for
                    // other extensions it skips all their data sub-blocks.
                    skipSubBlocks(in);
                } else if (block == 0x2C) {
                    byte[] desc = new byte[9];
                    in.readFully(desc);
                    int f = desc[8] & 0xff;
                    if ((f & 0x80) != 0) {
                        skip(in, 3 * (1 << ((f & 7) + 1)));
                    }
                    in.read();
                    skipSubBlocks(in);
                } else {
                    // Any byte other than an extension, image or trailer marker stops parsing with
                    // null.
                    return null;
                }
            }
            GifInfo info = new GifInfo();
            // Delays are in hundredths of a second, so a total of 150 becomes 1500 ms; a stream
            // that ends without a trailer still returns its sum.
            info.durationMs = delay * 10;
            return info;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Length-prefixed sub-blocks are discarded until a zero length or end of stream (-1).
     */
    static void skipSubBlocks(DataInputStream in) throws IOException {
        int size;
        while ((size = in.read()) > 0) {
            skip(in, size);
        }
    }

    static void skip(DataInputStream in, int n) throws IOException {
        in.readFully(new byte[n]);
    }
}
