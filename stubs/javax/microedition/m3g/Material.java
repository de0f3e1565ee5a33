/*
 * Stand-in for the M3G (JSR-184) API, which no served package provides: it keeps the state it is
 * given and draws nothing.
 */
package javax.microedition.m3g;

public class Material {
    public static final int AMBIENT = 1024;
    public static final int DIFFUSE = 2048;
    public static final int EMISSIVE = 4096;
    public static final int SPECULAR = 8192;

    private int ambient = 0x333333;
    private int diffuse = 0xFFCCCCCC;
    private int emissive;
    private int specular;
    private float shininess;

    /** target is a bitwise OR of AMBIENT, DIFFUSE, EMISSIVE and SPECULAR. */
    public void setColor(int target, int argb) {
        if ((target & AMBIENT) != 0) ambient = argb;
        if ((target & DIFFUSE) != 0) diffuse = argb;
        if ((target & EMISSIVE) != 0) emissive = argb;
        if ((target & SPECULAR) != 0) specular = argb;
    }

    public void setShininess(float shininess) {
        this.shininess = shininess;
    }
}
