/*
 * Mutable three-float vector with in-place arithmetic, where most methods overwrite this and
 * return nothing.
 */
package unnamed;

public class Vector3
{
	public float x;
	public float y;
	public float z;

	public Vector3()
	{
		x = 0.0F;
		y = 0.0F;
		z = 0.0F;
	}

	public Vector3(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void set(Vector3 v)
	{
		x = v.x;
		y = v.y;
		z = v.z;
	}

	// Components are given in 16.16 fixed point.
	public final void setFromFixed(int x, int y, int z)
	{
		// 0.0000152587890625 is 1/65536, so 65536 becomes 1.0 and 98304 becomes 1.5.
		this.x = x * 0.0000152587890625F;
		this.y = y * 0.0000152587890625F;
		this.z = z * 0.0000152587890625F;
	}

	public final void setSum(Vector3 v1, Vector3 v2)
	{
		x = v1.x + v2.x;
		y = v1.y + v2.y;
		z = v1.z + v2.z;
	}

	public final void add(Vector3 v)
	{
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public final void setDifference(Vector3 v1, Vector3 v2)
	{
		x = v1.x - v2.x;
		y = v1.y - v2.y;
		z = v1.z - v2.z;
	}

	public final void subtract(Vector3 v)
	{
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}

	public final void setScaled(float s, Vector3 v)
	{
		x = s * v.x;
		y = s * v.y;
		z = s * v.z;
	}

	public final void scale(float s)
	{
		x *= s;
		y *= s;
		z *= s;
	}

	/**
	 * Static, so every instance that calls rotateAround shares it.
	 */
	private static Vector3 scratch = new Vector3();

	public final float lengthSquared() {
		return x * x + y * y + z * z;
	}

	/**
	 * A zero vector is left unchanged rather than divided by zero.
	 */
	public final void normalize() {
		final float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		if (magnitude > 0) {
			final float invMagnitude = 1.0f / magnitude;
			x *= invMagnitude;
			y *= invMagnitude;
			z *= invMagnitude;
		}
	}

	/**
	 * Sets this to this plus amount times (axis minus this): an amount of 0 leaves it unchanged, 1
	 * lands it on axis, and 0.5 gives the midpoint.
	 */
	public final void rotateAround(Vector3 axis, float amount) {
		scratch.setDifference(axis, this);
		scratch.scale(amount);
		add(scratch);
	}

	/**
	 * Normalizes both arguments in place before taking the dot product, so the caller's vectors
	 * change; for nonzero inputs the result is the cosine of the angle between them.
	 */
	public static float dotNormalized(Vector3 a, Vector3 b) {
		a.normalize();
		b.normalize();
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}
}
