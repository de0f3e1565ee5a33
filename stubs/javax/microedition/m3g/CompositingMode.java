/*
 * Stand-in for the M3G (JSR-184) API, which no served package provides: it keeps the state it is
 * given and draws nothing.
 */
package javax.microedition.m3g;

public class CompositingMode {
    public static final int ALPHA = 64;
    public static final int REPLACE = 68;

    private boolean depthWrite = true;
    private int blending = REPLACE;
    private float alphaThreshold;
    private float depthOffsetFactor;
    private float depthOffsetUnits;

    public void setDepthWriteEnable(boolean enable) {
        depthWrite = enable;
    }

    public void setBlending(int mode) {
        blending = mode;
    }

    public void setAlphaThreshold(float threshold) {
        alphaThreshold = threshold;
    }

    public void setDepthOffset(float factor, float units) {
        depthOffsetFactor = factor;
        depthOffsetUnits = units;
    }
}
