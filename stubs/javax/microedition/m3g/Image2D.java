/*
 * Stand-in for the M3G (JSR-184) API, which no served package provides: it keeps the state it is
 * given and draws nothing.
 */
package javax.microedition.m3g;

public class Image2D {
    public static final int ALPHA = 96;
    public static final int RGBA = 100;

    private int format;
    private int width;
    private int height;
    private byte[] pixels;
    private Object image;

    public Image2D(int format, int width, int height, byte[] pixels) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    /** image is an lcdui Image. */
    public Image2D(int format, Object image) {
        this.format = format;
        this.image = image;
    }
}
