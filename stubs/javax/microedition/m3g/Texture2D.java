/*
 * Stand-in for the M3G (JSR-184) API, which no served package provides: it keeps the state it is
 * given and draws nothing.
 */
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    public static final int FUNC_BLEND = 225;
    public static final int FUNC_MODULATE = 227;
    public static final int FUNC_REPLACE = 228;

    private Image2D image;
    private int blending = FUNC_MODULATE;

    public Texture2D(Image2D image) {
        this.image = image;
    }

    public void setBlending(int func) {
        blending = func;
    }
}
