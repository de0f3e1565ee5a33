/*
 * Stand-in for the M3G (JSR-184) API, which no served package provides: it keeps the state it is
 * given and draws nothing.
 */
package javax.microedition.m3g;

public class PolygonMode {
    public static final int CULL_BACK = 160;
    public static final int CULL_NONE = 162;
    public static final int SHADE_FLAT = 164;
    public static final int SHADE_SMOOTH = 165;
    public static final int WINDING_CCW = 168;

    private int winding = WINDING_CCW;
    private int shading = SHADE_SMOOTH;
    private int culling = CULL_BACK;
    private boolean perspectiveCorrection;

    public void setWinding(int winding) {
        this.winding = winding;
    }

    public void setShading(int shading) {
        this.shading = shading;
    }

    public void setCulling(int culling) {
        this.culling = culling;
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
        perspectiveCorrection = enable;
    }
}
