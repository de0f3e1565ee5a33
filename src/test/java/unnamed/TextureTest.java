package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextureTest {

    private static int pixel(Bitmap b, int x, int y) {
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
        assertEquals(0, pixel(first, 0, 0) >>> 24);
        assertEquals(0xFFFF0000, pixel(first, 1, 0));
        Bitmap second = t.frames[1];
        assertFalse(second.hasAlpha);
        assertEquals(0xFF0000FF, pixel(second, 0, 0));
        assertEquals(0.1f, second.delay, 0.001f);
    }

    @Test
    public void singleFrameTextureScalesAndReleases() {
        Texture t = new Texture("/anim.gif", false);
        assertEquals(1, t.frameCount);
        t.resize(8, 6);
        assertEquals(8, t.getBitmap().width);
        assertEquals(0xFFFF0000, pixel(t.getBitmap(), 7, 5));
        t.release();
        t.release();
        assertEquals(null, t.bitmap);
    }
}
