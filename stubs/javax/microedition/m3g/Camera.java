/*
 * Stand-in for the M3G (JSR-184) API, which no served package provides: it keeps the state it is
 * given and draws nothing.
 */
package javax.microedition.m3g;

public class Camera {
    private Transform projection = new Transform();

    public void setGeneric(Transform transform) {
        float[] matrix = new float[16];
        transform.get(matrix);
        projection.set(matrix);
    }
}
