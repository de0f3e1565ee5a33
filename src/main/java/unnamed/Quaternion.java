/*
 * Rotation quaternion, identity on construction, that can be set to the turn carrying one
 * direction onto another by way of an intermediate axis-angle. The scratch axis and axis-angle
 * objects are static, so every call shares them.
 */
package unnamed;

public final class Quaternion extends QuaternionBase
{
	private static Vector3Math tmpAxis;
	private static AxisAngle tmpAxisAngle;

	static
	{
		tmpAxis = new Vector3Math();
		tmpAxisAngle = new AxisAngle();
	}

	public Quaternion()
	{
		x = 0.0F;
		y = 0.0F;
		z = 0.0F;
		w = 1.0F;
	}

	private void reset()
	{
		x = 0.0F;
		y = 0.0F;
		z = 0.0F;
		w = 1.0F;
	}

	/**
	 * An axis shorter than 1e-10 makes all four components zero, not identity. Example: axis
	 * (0,0,2) with angle π gives invLength 0.5, z = 1 and w = 0.
	 */
	private void setFromAxisAngle(AxisAngle a)
	{
		float length = (float) Math.sqrt(a.x * a.x + a.y * a.y + a.z * a.z);
		if (length < 1e-010F)
		{
			w = 0.0F;
			x = 0.0F;
			y = 0.0F;
			z = 0.0F;
			return;
		}
		float invLength = 1.0F / length;
		float sinHalfAngle = MathUtil.sin(a.angle * 0.5F);
		w = MathUtil.cos(a.angle * 0.5F);
		x = a.x * invLength * sinHalfAngle;
		y = a.y * invLength * sinHalfAngle;
		z = a.z * invLength * sinHalfAngle;
	}

	public static void rotationBetween(Quaternion q, Vector3Math v1, Vector3Math v2)
	{
		rotationBetweenWithHint(q, v1, v2, null);
	}

	private static void rotationBetweenWithHint(Quaternion q, Vector3Math v1, Vector3Math v2, Vector3Math v1Hint)
	{
		// Angles at or below 1e-10 reset q to identity. Otherwise the axis comes from setCross of
		// v1 and v2, and the measured angle is used unchanged.
		float angle = v1.angle(v2);
		if (angle > 1e-010F)
		{
			// Opposite vectors: the cross product is undefined, so use the hint or an axis at right
			// angles to v1, v1 x Y, or X when v1 lies along Y.
			if (angle >= 3.141592653489793)
			{
				if (v1Hint != null)
				{
					tmpAxis.set((Vector3) v1Hint);
				}
				else
				{
					tmpAxis.set(0.0F, 1.0F, 0.0F);
					tmpAxis.setCross(v1, tmpAxis);
					if (tmpAxis.lengthSquared() < 1e-010F)
					{
						tmpAxis.set(1.0F, 0.0F, 0.0F);
					}
				}
			}
			else
			{
				tmpAxis.setCross(v1, v2);
			}
			tmpAxisAngle.set(tmpAxis, angle);
			q.setFromAxisAngle(tmpAxisAngle);
			return;
		}
		q.reset();
	}
}
