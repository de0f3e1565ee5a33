/*
 * Decodes a GIF stream into Bitmaps through static state, so only one decode may run at a time.
 * addGifFrame reads the header and global palette, then walks the block stream. A graphic control
 * extension sets disposal, transparency and delay for the next image. Each image descriptor goes
 * to readFrame, which decompresses the LZW indices, rebuilds the full canvas from the previous
 * image's disposal and maps the indices through the palette. Given a bitmap, only the first image
 * is decoded into it; given null, every frame goes into a new Bitmap in a queue that getFrames
 * copies out and releases.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class GifDecoder {

    /** Bitmap to decode into, or null to collect every frame. */
    private static Bitmap decoder;
    /** True when decoding into the given bitmap. */
    private static boolean is;
    private static int width;
    private static int height;
    private static int bgIndex;
    private static int bgColor;
    private static boolean transparency = false;
    private static int transIndex;
    private static int delay = 0;
    private static int lastBgColor;
    private static InputStream inputStream;
    /**
     * 0 while decoding succeeds, 1 after bad, short or unexpected data, 2 when no stream was
     * given; any non-zero value stops the block loop.
     */
    private static int status;
    private static boolean hasGlobalColor;
    private static int globalColorSize;
    private static int[] globalTable = new int[256];
    private static int[] localTable = new int[256];
    private static int[] pixelTable;
    private static boolean hasLocalColor;
    private static boolean interlaced;
    private static int colorTableSize;
    private static int frameX;
    private static int frameY;
    private static int frameWidth;
    private static int frameHeight;
    private static int lastX;
    private static int lastY;
    private static int lastWidth;
    private static int lastHeight;
    private static Bitmap currentFrame;
    private static Bitmap prevFrame;
    /**
     * Holds one data sub-block; a sub-block's length byte is at most 255, so 256 entries always
     * suffice.
     */
    private static byte[] bytes = new byte[256];
    /**
     * Length byte of the last sub-block read, or -1 at end of stream; skipBlock stops when it is
     * not positive.
     */
    private static int blockSize = 0;
    /**
     * Disposal method of the image about to be decoded; lastDispose holds the previous image's
     * method, which decides how readFrame rebuilds the canvas.
     */
    private static int dispose = 0;
    private static int lastDispose = 0;
    private static ObjectQueue frames;
    private static int numFrames;
    /**
     * LZW string table: prefix holds each code's preceding code and suffix its last index;
     * pixelStack collects a decoded string in reverse, and pixelBuffer holds the indices of one
     * frame.
     */
    private static IntBlock prefix = new IntBlock(2);
    private static IntBlock suffix = new IntBlock(2);
    private static IntBlock pixelStack = new IntBlock(2);
    private static IntBlock pixelBuffer = new IntBlock(2);

    public static void addGifFrame(InputStream stream, Bitmap pic) {
        // Codes are at most 12 bits, so prefix and suffix need 4096 entries; these tables live
        // only for this call and are released at the end.
        prefix.grow(4096);
        suffix.grow(4096);
        pixelStack.grow(4097);
        // Disposal state is reset so the first frame starts on a cleared canvas.
        dispose = 0;
        lastDispose = 0;
        decoder = pic;
        is = decoder != null;
        status = 0;
        numFrames = 0; // Reset frame count.
        // Frames are only queued when no target bitmap was given.
        if (!is) {
            frames = new ObjectQueue(10, "GifDecoder.frames");
        }
        if (stream != null) {
            inputStream = stream;

            try {
                // Read GIF header informations.
                readHeader();

                if (status == 0) {
                    boolean flag = false;
                    do {
                        // Ends on the trailer, on a second image in single-bitmap mode, or on any
                        // error status.
                        if (flag || status != 0) {
                            break;
                        }
                        // At end of stream read returns -1, which falls to the default case and
                        // sets status 1.
                        int i = inputStream.read();
                        switch (i) {
                            // Image descriptor.
                            case ',' :
                                // In single-bitmap mode only the first image is decoded; the next
                                // descriptor ends the loop.
                                if (!is || numFrames == 0) {
                                    readFrame();
                                } else {
                                    flag = true;
                                }
                                break;

                            // Extension introducer.
                            case '!' :
                                i = inputStream.read();
                                switch (i) {
                                    // Process graphic control extension.
                                    case 249 :
                                        readGraphicControl();
                                        break;

                                    // Application extension.
                                    case 255 :
                                        // The first sub-block holds the application identifier;
                                        // skipBlock then skips the remaining data sub-blocks.
                                        readBlock();
                                        skipBlock();
                                        break;

                                    // Unknown label. Just skip.
                                    default :
                                        skipBlock();
                                        break;
                                }
                                break;

                            // End of GIF file.
                            case ';' :
                                flag = true;
                                break;

                            // Unexpected header or data. Stop here.
                            default :
                                status = 1;
                                break;

                            // Block terminator.
                            case 0 :
                                break;
                        }
                    } while (true);
                }
                // The caller's stream is closed once the block loop ends.
                stream.close();
            } catch (IOException _ex) {
                // IO errors are only printed; frames counted before the error stay available.
                _ex.printStackTrace();
            }
        } else {
            // A null stream decodes nothing and is marked with status 2.
            status = 2;
        }
        prefix.release();
        suffix.release();
        pixelStack.release();
    }

    /**
     * Copies only the first numFrames queued bitmaps, so a frame queued before its decoding failed
     * is left out. The queue is released and nulled afterwards, so each collecting decode can be
     * read once.
     */
    public static Bitmap[] getFrames() {
        Bitmap result[] = null;
        result = new Bitmap[numFrames];
        for (int i = 0; i < numFrames; i++) {
            result[i] = (Bitmap) frames.get(i);
        }
        frames.release();
        frames = null;
        return result;
    }

    /**
     * Decodes the actual pixel data of a single frame using an LZW-based
     * algorithm.
     *
     * @param pixels An array to store the pixels.
     * @param offset The array offset to start at (in pixels).
     */
    private static void decompressLzw(int[] pixels, int offset) throws IOException {
        // Fills frameWidth*frameHeight palette indices. For a code size of 2, the clear code is 4,
        // the end code 5 and the first free slot 6; codes start at 3 bits with mask 7, and when
        // freeCode reaches 8 the width grows to 4 bits and the mask to 15.
        int length = frameWidth * frameHeight;
        int dataSize = inputStream.read();

        int clearMask  = 1 << dataSize;
        int stopMask = clearMask + 1;
        int freeCode = clearMask + 2;
        int prev = -1;
        int maskBits = dataSize + 1;
        int mask = (1 << maskBits) - 1;

        int[] codePrev  = (int[]) prefix.array;
        int   offsetPrev = prefix.offset;
        int[] codeValue = (int[]) suffix.array;
        int   offsetValue = suffix.offset;
        int[] stack = (int[]) pixelStack.array;
        int   offsetStack = pixelStack.offset;

        MathUtil.fillInts(codePrev, offsetPrev, clearMask, 0);
        // Codes below the clear code are literals whose string is the index itself.
        for (int code = 0; code < clearMask; code++) {
            codeValue[offsetValue + code] = code;
        }

        // left indexes bytes of the current sub-block and incr counts its unread bytes; runLength
        // accumulates bits, bitCount of them valid; bottomOfStack counts pending output indices;
        // character is the first index of the last string; pass keeps the incoming code until it
        // becomes prev.
        int left = 0;
        int bottomOfStack = 0;
        int character = 0;
        int incr = 0;
        int bitCount = 0;
        int runLength = 0;
        int i    = 0;
        int pass = 0;

        // Each pass emits one index; while the stack is empty it first reads and decodes codes
        // until one yields output.
        while (i < length) {
            if (bottomOfStack == 0) {
                // Each byte is added above the bits already held, so codes are read least
                // significant bit first.
                if (bitCount < maskBits) {
                    if (incr == 0) {
                        incr = readBlock();
                        // A terminator block or end of stream stops decoding; the rest of the
                        // frame is zero-filled below.
                        if (incr <= 0) {
                            break;
                        }
                        left = 0;
                    }
                    runLength += ((bytes[left] & 255) << bitCount);
                    bitCount  += 8;
                    left  += 1;
                    incr -= 1;
                    continue;
                }

                // Get the next code.
                int code = runLength & mask;
                runLength >>= maskBits;
                bitCount -= maskBits;

                // Not enough codes = end of data.
                if (code > freeCode) {
                    break;
                }

                // End of Information code.
                if (code == stopMask) {
                    break;
                }

                // GIF clear code: reset code size, table etc.
                if (code == clearMask) {
                    maskBits = dataSize + 1;
                    mask = (1 << maskBits) - 1;
                    freeCode = clearMask + 2;
                    prev = -1;
                    continue;
                }

                // This line initializes the stack
                // when the first data value
                // after a clear appears in the data array.
                if (prev == -1) {
                    // The first code after a clear is a literal and is output as is; it becomes
                    // prev but adds no table entry.
                    stack[offsetStack + bottomOfStack++] = codeValue[offsetValue + code];
                    prev = code;
                    character = code;
                    continue;
                }

                pass = code;

                // Special case for KwKwK string.
                if (code == freeCode) {
                    // A code equal to freeCode is not in the table yet: its string is prev's
                    // string followed by prev's first index, so that index is pushed first and
                    // prev is expanded.
                    stack[offsetStack + bottomOfStack++] = character;
                    code = prev;
                }

                // Generate output characters in reverse order.
                while (code > clearMask) {
                    stack[offsetStack + bottomOfStack++] = codeValue[offsetValue + code];
                    code = codePrev[offsetPrev + code];
                }

                // The chain ends at a literal, which is the string's first index.
                character = codeValue[offsetValue + code];

                // Compression table is full.
                if (freeCode >= 4096) {
                    break;
                }

                stack[offsetStack + bottomOfStack++] = character;
                // The new entry is prev's string extended by the first index of the current
                // string.
                codePrev[offsetPrev + freeCode] = prev;
                codeValue[offsetValue + freeCode] = character;
                freeCode++;
                // When freeCode reaches a power of two, the code width grows by one bit: with mask
                // 7 and freeCode 8, mask becomes 15. Growth stops at 12 bits.
                if ((freeCode & mask) == 0 && freeCode < 4096) {
                    maskBits += 1;
                    mask += freeCode;
                }

                prev = pass;
            }

            // Pops one index per pass; the stack is last in, first out, so reversed chains come
            // out forward.
            bottomOfStack -= 1;
            pixels[offset + i++] = stack[offsetStack + bottomOfStack];
        }

        // Indices never decoded because the data ran out are set to 0.
        for (left = offset + i; left < offset + length; ++left) {
            pixels[left] = 0;
        }
    }

    /**
     * Reads a complete GIF data block.
     *
     * @return The number of bytes read.
     */
    private static int readBlock() throws IOException {
        // The first byte is the sub-block length; 0 is a terminator and -1 is end of stream, and
        // both return 0.
        blockSize = inputStream.read();
        int count = 0;

        if (blockSize > 0) {
            // Keep reading data
            // until the requested block size has been read.
            int redCount;
            // InputStream.read may return fewer bytes than asked, so reading repeats until the
            // block is full or the stream ends.
            while (count < blockSize) {
                redCount = inputStream.read(bytes, count, blockSize - count);
                if (redCount == -1) {
                    break;
                }
                count  += redCount;
            }
            // A short block sets a parsing error indicator.
            if (count < blockSize) {
                status = 1;
            }
        }

        return count;
    }

    /**
     * Reads a set of color values from the stream
     * and stores them in a color table.
     */
    private static void readColorTable(int[] table, int ncolors) throws IOException {
        for (int i = 0; i < ncolors; ++i) {
            // Each entry takes three bytes, red then green then blue, packed as an opaque ARGB
            // value.
            table[i] = 0xff000000 | inputStream.read() << 16 | inputStream.read() << 8 | inputStream.read();
        }
    }

    /**
     * Reads a graphic control block.
     */
    private static void readGraphicControl() throws IOException {
        inputStream.read(); // Block Size
        int packed = inputStream.read();

        // Bits 2 to 4 hold the disposal method; 0 is turned into 1, so a stored disposal of 0
        // means no graphic control block preceded the image.
        dispose = (packed & 28) >> 2; // Disposal method.
        if (dispose == 0) {
            dispose = 1;
        }
        transparency = (packed & 1) != 0;
        // The delay is stored in hundredths of a second; times 10 it is in milliseconds, so 5
        // becomes 50, and readFrame turns that into 0.05 seconds.
        delay = readShort() * 10;
        transIndex = inputStream.read(); // Transparent color index.
        inputStream.read(); // Block term.
    }

    private static void readHeader() throws IOException {
        int sig0 = inputStream.read();
        int sig1 = inputStream.read();
        int sig2 = inputStream.read();
        if (sig0 == 'G' && sig1 == 'I' && sig2 == 'F') {
            // Skips the three version bytes.
            inputStream.read();
            inputStream.read();
            inputStream.read();
            width  = readShort();
            height = readShort();
            int packed = inputStream.read();
            hasGlobalColor  = (packed & 128) != 0;
            // The low three bits give the table size as 2 to the power of field+1: 0 gives 2
            // entries, 7 gives 256.
            globalColorSize = 2 << (packed & 7);
            bgIndex = inputStream.read();
            inputStream.read(); // Pixel aspect ratio.
            if (hasGlobalColor && status == 0) {
                readColorTable(globalTable, globalColorSize);
                // bgIndex is a single byte, so it always falls inside the 256-entry table.
                bgColor = globalTable[bgIndex];
            }
            return;
        }
        // A missing GIF signature sets status 1, so the block loop never runs.
        status = 1;
    }

    private static void readFrame() throws IOException {
        // Reads the image descriptor: the image's position and size within the canvas,
        // little-endian.
        frameX = readShort();
        frameY = readShort();
        frameWidth = readShort();
        frameHeight = readShort();
        int packed = inputStream.read();
        hasLocalColor = (packed & 128) != 0;
        interlaced = (packed & 64) != 0;
        colorTableSize = 2 << (packed & 7);
        if (hasLocalColor) {
            // localTable is nulled after every frame, so each frame with its own palette gets a
            // fresh array.
            if (localTable == null) {
                localTable = new int[256];
            }
            readColorTable(localTable, colorTableSize);
            pixelTable = localTable;
        } else {
            // Without a local palette the global one is used; if its background index is the
            // transparent one, the background used for disposal becomes fully transparent 0.
            pixelTable = globalTable;
            if (bgIndex == transIndex) {
                bgColor = 0;
            }
        }
        int i = 0;
        // The transparent entry's alpha is cleared so its pixels map to transparent colors; its
        // original value is kept in i, stored as transparentColor and written back after drawing.
        if (transparency) {
            i = pixelTable[transIndex];
            pixelTable[transIndex] &= 0xffffff;
        }
        if (pixelTable == null) {
            status = 1;
        }
        if (status != 0) {
            return;
        } else {
            // When collecting, a canvas-size bitmap is queued before decoding; in single-bitmap
            // mode the caller's bitmap is resized to the canvas.
            if (!is) {
                currentFrame = new Bitmap(width, height, true);
                frames.add(currentFrame);
            } else {
                decoder.resize(width, height, true);
                currentFrame = decoder;
            }
            pixelBuffer.grow(frameWidth * frameHeight);
            int pixels[] = currentFrame.pixels;
            int j = currentFrame.offset;
            int pixelData[] = (int[]) pixelBuffer.array;
            int pixelOffset = pixelBuffer.offset;

            // skipBlock consumes any sub-blocks left after the LZW data, up to the terminator.
            decompressLzw(pixelData, pixelOffset);
            skipBlock();
            // A frame with an error returns before it is counted, so getFrames leaves it out.
            if (status != 0) {
                return;
            }
            numFrames += 1;

            // Milliseconds to seconds.
            currentFrame.delay          = delay * .001f;
            currentFrame.hasAlpha       = transparency;
            currentFrame.transparentColor = i;
            // The canvas starts cleared; below, it may be replaced by the base frame chosen by the
            // previous image's disposal.
            currentFrame.fill(0);
            if (lastDispose > 0) {
                if (lastDispose == 3) {
                    // Disposal 3 restores the frame before the previous one. numFrames already
                    // counts the current frame, so with numFrames 3, k is 1 and frame 0 is the
                    // base; with no such frame the canvas stays cleared.
                    int k = numFrames - 2;
                    if (k > 0) {
                        prevFrame = (Bitmap) frames.get(k - 1);
                    } else {
                        prevFrame = null;
                    }
                }
                if (prevFrame != null) {
                    // Copies the whole base canvas; for disposal 2 the previous image's rectangle
                    // is then cleared to 0 if the current image is transparent, or to the saved
                    // background color otherwise.
                    System.arraycopy(prevFrame.pixels, prevFrame.offset, pixels, j, width * height);
                    if (lastDispose == 2) {
                        if (transparency) {
                            currentFrame.fillRegion(0, lastX, lastY, lastWidth, lastHeight);
                        } else {
                            currentFrame.fillRegion(lastBgColor, lastX, lastY, lastWidth, lastHeight);
                        }
                    }
                }
            }
            // The frame is drawn at its offset. Rows below the canvas are skipped and each row is
            // clipped at the right edge. An interlaced frame sends rows 0, 8, 16 ..., then 4, 12 ...,
            // then 2, 6 ..., then 1, 3 ...; n1, n2 and n3 count the rows of the first three passes.
            int n1 = (frameHeight + 7) >> 3;
            int n2 = (frameHeight + 3) >> 3;
            int n3 = (frameHeight + 1) >> 2;
            // For frameHeight 10, n1 is 2, n2 is 1 and n3 is 2, so source rows 0 to 9 land on
            // canvas rows 0, 8, 4, 2, 6, 1, 3, 5, 7, 9 before the frameY shift.
            for (int y = 0; y < frameHeight; y++) {
                int sy = y;
                if (interlaced) {
                    if (y < n1) {
                        sy = y << 3;
                    } else if (y < n1 + n2) {
                        sy = ((y - n1) << 3) + 4;
                    } else if (y < n1 + n2 + n3) {
                        sy = ((y - n1 - n2) << 2) + 2;
                    } else {
                        sy = ((y - n1 - n2 - n3) << 1) + 1;
                    }
                }
                sy += frameY;
                if (sy < height) {
                    int dst = sy * width;
                    int d   = dst + frameX;
                    int endd  = d + frameWidth;
                    // Limits the row to the canvas's right edge; pixels beyond it are dropped.
                    if (dst + width < endd) {
                        endd = dst + width;
                    }
                    // Indices are stored in stream order, so the source row is y even when the
                    // destination row is reordered.
                    int src = y * frameWidth;
                    while (d < endd) {
                        int color = pixelData[pixelOffset + src++];
                        pixels[j + d++] = pixelTable[color];
                    }
                }
            }
            if (transparency) {
                // Restores the palette entry changed above, since the same table can serve later
                // frames.
                pixelTable[transIndex] = i;
            }
            // These values let the next image apply this one's disposal.
            lastDispose = dispose;
            lastX = frameX;
            lastY = frameY;
            lastWidth = frameWidth;
            lastHeight = frameHeight;
            prevFrame = currentFrame;
            lastBgColor = bgColor;
            localTable = null;
            pixelBuffer.release();
            // A graphic control extension applies to the one image after it.
            dispose = 0;
            transparency = false;
            delay = 0;
        }
    }

    /**
     * Read a 2-byte integer (low endian).
     */
    private static int readShort() throws IOException {
        // Example: bytes 0x10 then 0x01 give 0x0110, which is 272.
        return inputStream.read() | (inputStream.read() << 8);
    }

    /**
     * Skips data sub-blocks up to the block terminator.
     */
    private static void skipBlock() throws IOException {
        do {
            // Stops at the zero-length terminator, at end of stream where blockSize is -1, or on a
            // short block.
            readBlock();
        } while (blockSize > 0 && status == 0);
    }
}
