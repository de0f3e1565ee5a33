/*
 * Stand-in for the M3G (JSR-184) API, which no served package provides: it keeps the state it is
 * given and draws nothing.
 */
package javax.microedition.m3g;

public class Fog {
    public static final int LINEAR = 81;

    private int mode = LINEAR;
    private int color;
    private float near;
    private float far = 1;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLinear(float near, float far) {
        this.near = near;
        this.far = far;
    }
}
