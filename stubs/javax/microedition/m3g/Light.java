/*
 * Stand-in for the M3G (JSR-184) API, which no served package provides: it keeps the state it is
 * given and draws nothing.
 */
package javax.microedition.m3g;

public class Light {
    public static final int AMBIENT = 128;
    public static final int DIRECTIONAL = 129;

    private int mode = DIRECTIONAL;
    private int color = 0xFFFFFF;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
