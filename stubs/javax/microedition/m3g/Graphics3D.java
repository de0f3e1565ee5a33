/*
 * Stand-in for the M3G (JSR-184) API, which no served package provides: it keeps the state it is
 * given and draws nothing.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Graphics3D {
    private static Graphics3D instance;

    private Object target;
    private Camera camera;
    private Transform cameraTransform;
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;
    private Vector lights = new Vector();
    private Vector lightTransforms = new Vector();
    private VertexBuffer lastVertices;
    private Transform lastTransform;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** The target is an lcdui Graphics; only one may be bound at a time. */
    public void bindTarget(Object target) {
        if (this.target != null) {
            throw new IllegalStateException("target already bound");
        }
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        cameraTransform = transform;
    }

    public void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    public void clear(Background background) {
        if (target == null) {
            throw new IllegalStateException("no target");
        }
    }

    public void resetLights() {
        lights.removeAllElements();
        lightTransforms.removeAllElements();
    }

    public int addLight(Light light, Transform transform) {
        lights.addElement(light);
        lightTransforms.addElement(transform);
        return lights.size() - 1;
    }

    public void setLight(int index, Light light, Transform transform) {
        lights.setElementAt(light, index);
        lightTransforms.setElementAt(transform, index);
    }

    /** Keeps the last submesh it is given; nothing is drawn. */
    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
        if (target == null) {
            throw new IllegalStateException("no target");
        }
        lastVertices = vertices;
        lastTransform = transform;
    }
}
