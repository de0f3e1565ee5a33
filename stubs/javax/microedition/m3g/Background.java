/*
 * Stand-in for the M3G (JSR-184) API, which no served package provides: it keeps the state it is
 * given and draws nothing.
 */
package javax.microedition.m3g;

public class Background {
    private boolean colorClear = true;

    public void setColorClearEnable(boolean enable) {
        colorClear = enable;
    }
}
