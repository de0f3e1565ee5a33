package unnamed;

/**
 * Rotation of angle radians about the axis (x, y, z); the axis need not be normalized.
 */
public final class AxisAngle {
	public float x;
	public float y;
	public float z;
	public float angle;

	public AxisAngle() {
	}

	public final void set(Vector3 axis, float angle) {
		x = axis.x;
		y = axis.y;
		z = axis.z;
		this.angle = angle;
	}
}
