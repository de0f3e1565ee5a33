/*
 * Stand-in for the M3G (JSR-184) API, which no served package provides: it keeps the state it is
 * given and draws nothing.
 */
package javax.microedition.m3g;

public abstract class Transformable {
    private Transform transform = new Transform();

    public void setTransform(Transform transform) {
        float[] matrix = new float[16];
        transform.get(matrix);
        this.transform.set(matrix);
    }
}
