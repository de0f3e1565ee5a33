package unnamed;

import com.dorrenix.minifc.miniawt.Application;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture of width x height pixels. In pixel mode it holds ARGB ints in a heap block of type Int
 * (pixels[offset .. offset + length)); otherwise it is a mutable lcdui Image with its Graphics.
 */
public final class Bitmap implements HeapBlock {
    public int width;
    public int height;
    public int[] pixels;
    public int offset;
    public int length;
    public Image image;
    public Graphics graphics;
    public String name;
    /** Frame delay in seconds, for animation frames. */
    public float delay;
    public boolean hasAlpha;
    public int transparentColor;
    /** The M3G texture made from this bitmap, once uploaded. */
    public javax.microedition.m3g.Texture2D texture;

    public Bitmap(int width, int height, boolean pixelMode) {
        resize(width, height, pixelMode);
    }

    /**
     * Gives the bitmap new storage of width x height; the old content is dropped.
     */
    public final void resize(int width, int height, boolean pixelMode) {
        this.width = width;
        this.height = height;
        if (pixelMode) {
            image = null;
            graphics = null;
            Application.allocBlock(this, width * height, false);
        } else {
            releasePixels(true);
            image = Image.createImage(width, height);
            graphics = image.getGraphics();
        }
    }

    /**
     * Drops the pixel array; with freeBlock set its heap block is returned too.
     */
    public final void releasePixels(boolean freeBlock) {
        if (pixels != null && freeBlock) {
            Application.freeBlock(this);
        }
        pixels = null;
        length = 0;
    }

    public final void fill(int color) {
        fillRegion(color, 0, 0, width, height);
    }

    /**
     * Sets the pixels of the rectangle, cut to the bitmap, to color.
     */
    public final void fillRegion(int color, int x, int y, int w, int h) {
        int right = Math.min(x + w, width);
        int bottom = Math.min(y + h, height);
        x = Math.max(x, 0);
        y = Math.max(y, 0);
        if (x >= right || y >= bottom) return;
        if (pixels == null) {
            graphics.setColor(color);
            graphics.fillRect(x, y, right - x, bottom - y);
            return;
        }
        for (int row = y; row < bottom; row++) {
            MathUtil.fillInts(pixels, offset + row * width + x, right - x, color);
        }
    }

    /**
     * Draws the region (sx, sy, sw, sh) of src at (x, y) on dst; -1 for sx, sy, sw or sh means the
     * whole of src. A pixel bitmap is drawn through an image made from its pixels the first time,
     * so that transparent pixels blend and the drawing is clipped.
     */
    public static void draw(Bitmap dst, Bitmap src, int x, int y, int sx, int sy, int sw, int sh) {
        if (sx < 0) sx = 0;
        if (sy < 0) sy = 0;
        if (sw < 0) sw = src.width - sx;
        if (sh < 0) sh = src.height - sy;
        if (src.image == null) {
            int[] rgb = new int[src.length];
            System.arraycopy(src.pixels, src.offset, rgb, 0, src.length);
            src.image = Image.createRGBImage(rgb, src.width, src.height, src.hasAlpha);
        }
        dst.graphics.drawRegion(src.image, sx, sy, sw, sh, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int getIndex() { return 2; }
    public Object getData() { return pixels; }
    public void setData(Object data) { pixels = (int[]) data; }
    public int getOffset() { return offset; }
    public void setOffset(int offset) { this.offset = offset; }
    public int getSize() { return length; }
    public void setSize(int size) { length = size; }
}
