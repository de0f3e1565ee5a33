/*
 * Wraps an M3G Camera whose projection is rebuilt from a view size and clip distances. The
 * constructor hands the projection mode to SceneCamera, stores the viewport size, then calls
 * setScale, which fills the inherited view fields and installs a perspective matrix on the camera.
 */
package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public final class CameraNode extends SceneCamera {
    public Camera camera = new Camera();

    public CameraNode(RenderScene scene, int viewportWidth, int viewportHeight, int projectionMode, float fieldOfView, float zNear, float zFar) {
        super(scene, projectionMode);
        setViewport(viewportWidth, viewportHeight);
        setScale(fieldOfView, zNear, zFar);
    }

    public final void dispose() {
        camera = null;
        super.dispose();
    }

    /**
     * A non-positive view size becomes 1. scaleDivisor is 1024 times the tangent of half the view
     * angle, so an angle whose half has tangent 1 gives 1024. The aspect ratio comes from the
     * desktop screen size, not the viewport stored by the constructor. setScale needs camera to be
     * set, so it cannot run after dispose.
     */
    public final void setScale(float viewSize, float zNear, float zFar) {
        if (viewSize <= 0.0F) {
            viewSize = 1.0F;
        }
        this.fieldOfView = viewSize;
        this.nearDist = zNear;
        this.farDist = zFar;
        this.scaleDivisor = (int) (1024.0F * (float) Math.tan(0.5F * MathUtil.toRadians(fieldOfView)));
        Matrix4 projection = new Matrix4();
        projection.setPerspective(this.fieldOfView, (float) DesktopCanvas.screenWidth / (float) DesktopCanvas.screenHeight, this.nearDist, this.farDist);
        Transform projectionTransform = new Transform();
        TextureUtil.setTransform(projectionTransform, projection);
        // flip Z to match the M3G camera orientation
        projectionTransform.postScale(1.0F, 1.0F, -1.0F);
        this.camera.setGeneric(projectionTransform);
    }

    private void setViewport(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }
}
