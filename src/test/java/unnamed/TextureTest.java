/*
 * Loads GIF resources into Texture and checks frame count, size, per-frame alpha, frame delay, row
 * order after interlacing, scaling and repeated release. Pixels are read straight from each
 * Bitmap's pixel array.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextureTest {

    private static int pixel(Bitmap b, int x, int y) {
        // A pixel is an ARGB int at offset + y * width + x.
        return b.pixels[b.offset + y * b.width + x];
    }

    @Test
    public void animatedGifKeepsEveryFrameWithItsTransparency() {
        Texture t = new Texture("/anim.gif", true);
        assertEquals(2, t.frameCount);
        assertEquals(4, t.width);
        assertEquals(3, t.height);
        Bitmap first = t.frames[0];
        assertTrue(first.hasAlpha);
        // A top byte of 0 means the pixel is fully transparent.
        assertEquals(0, pixel(first, 0, 0) >>> 24);
        assertEquals(0xFFFF0000, pixel(first, 1, 0));
        Bitmap second = t.frames[1];
        assertFalse(second.hasAlpha);
        assertEquals(0xFF0000FF, pixel(second, 0, 0));
        // The frame delay is given in seconds.
        assertEquals(0.1f, second.delay, 0.001f);
        // A frame without its own control block is not transparent, though the one before was.
        second = new Texture("/plain-second-frame.gif", true).frames[1];
        assertFalse(second.hasAlpha);
        assertEquals(0xFF000000, pixel(second, 0, 0));
    }

    @Test
    public void interlacedGifRowsComeOutInOrder() {
        Bitmap b = new Texture("/interlaced.gif", false).getBitmap();
        // The expected colours for rows 0 to 4 in display order, whatever order the interlaced
        // passes stored them in.
        int[] rows = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0xFFFFFF00 };
        for (int y = 0; y < rows.length; y++) {
            assertEquals(rows[y], pixel(b, 0, y));
        }
    }

    @Test
    public void singleFrameTextureScalesAndReleases() {
        Texture t = new Texture("/anim.gif", false);
        assertEquals(1, t.frameCount);
        // Scaling 4x3 up to 8x6 must leave the bottom-right pixel opaque red.
        t.resize(8, 6);
        assertEquals(8, t.getBitmap().width);
        assertEquals(0xFFFF0000, pixel(t.getBitmap(), 7, 5));
        t.release();
        // A second release must not throw, and bitmap stays null.
        t.release();
        assertEquals(null, t.bitmap);
    }
}
