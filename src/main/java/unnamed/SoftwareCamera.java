package unnamed;

/**
 * The camera of the software renderer.
 */
public final class SoftwareCamera extends SceneCamera {

    public SoftwareCamera(RenderScene scene, int width, int height, int mode, float fov, float near, float far) {
        super(scene, mode);
        screenWidth = width;
        screenHeight = height;
        setScale(fov, near, far);
    }

    /**
     * fov is the angle of view in degrees; a non-positive one becomes 1. scaleDivisor is
     * 1024 * tan(fov / 2).
     */
    public final void setScale(float fov, float near, float far) {
        if (fov <= 0.0F) {
            fov = 1.0F;
        }
        fieldOfView = fov;
        nearDist = near;
        farDist = far;
        scaleDivisor = Math.max(1, (int) (1024.0F * (float) Math.tan(0.5F * MathUtil.toRadians(fov))));
    }
}
