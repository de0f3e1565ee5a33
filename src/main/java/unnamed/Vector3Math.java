package unnamed;

public final class Vector3Math extends Vector3 {

	/**
	 * Shared by all instances, so every rotateAround call overwrites it.
	 */
	private static Vector3Math scratch = new Vector3Math();

	public Vector3Math() {
		x = 0;
		y = 0;
		z = 0;
	}

	public Vector3Math(float fx, float fy, float fz) {
		super(fx, fy, fz);
	}

	private float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public final float lengthSquared() {
		return x * x + y * y + z * z;
	}

	public final void setCross(Vector3Math a, Vector3Math b) {
		// Computed into locals first so that a or b may be this vector.
		final float cx = a.y * b.z - b.y * a.z;
		final float cy = a.z * b.x - b.z * a.x;
		final float cz = a.x * b.y - b.x * a.y;
		x = cx;
		y = cy;
		z = cz;
	}

	private float dot(Vector3Math other) {
		return x * other.x + y * other.y + z * other.z;
	}

	public final void normalize() {
		final float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		// A zero vector is left unchanged.
		if (magnitude > 0) {
			final float invMagnitude = 1.0f / magnitude;
			x *= invMagnitude;
			y *= invMagnitude;
			z *= invMagnitude;
		}
	}

	public final float angle(Vector3Math other) {
		float cosine = dot(other) / (length() * other.length());
		// Rounding can push the ratio slightly outside [-1, 1], which acos does not accept.
		if (cosine < -1.0f) {
			cosine = -1.0f;
		}
		if (cosine > 1.0f) {
			cosine = 1.0f;
		}
		return MathUtil.acos(cosine);
	}

	public final void rotateAround(Vector3Math axis, float amount) {
		scratch.setDifference(axis, this);
		scratch.scale(amount);
		add(scratch);
	}

	public static void setCrossNormalized(Vector3Math target, Vector3Math a, Vector3Math b) {
		target.setCross(a, b);
		target.normalize();
	}

	/**
	 * Both arguments are normalized in place, so the caller's vectors change.
	 */
	public static float dotNormalized(Vector3Math a, Vector3Math b) {
		a.normalize();
		b.normalize();
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}
}
