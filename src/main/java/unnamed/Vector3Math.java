/*
 * Adds float vector math on top of Vector3: cross product, dot product, length and the angle
 * between two vectors.
 */
package unnamed;

public final class Vector3Math extends Vector3 {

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

	public final void setCross(Vector3Math a, Vector3Math b) {
		// The results go into temporaries first, so a or b may be this same vector without
		// corrupting the result.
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

	public final float angle(Vector3Math other) {
		float cosine = dot(other) / (length() * other.length());
		// Rounding can push the cosine slightly outside -1..1, which is outside acos's domain.
		if (cosine < -1.0f) {
			cosine = -1.0f;
		}
		if (cosine > 1.0f) {
			cosine = 1.0f;
		}
		return MathUtil.acos(cosine);
	}

	/**
	 * The target may be a or b, since setCross reads all inputs before writing.
	 */
	public static void setCrossNormalized(Vector3Math target, Vector3Math a, Vector3Math b) {
		target.setCross(a, b);
		target.normalize();
	}
}
