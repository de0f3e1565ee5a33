/*
 * Holds a 4x4 float transform in sixteen public row-major fields, starting as identity, and fills
 * it from quaternions, Z rotations, look-at frames and perspective frusta. Vectors are treated as
 * columns multiplied on the right, so translation lives in m03, m13 and m23. multiply and
 * setProduct compose matrices, with setProduct(a, b) meaning a times b, and the transform methods
 * apply the upper three rows to a Vector3. Static scratch fields are shared by every instance and
 * carry intermediate results in the transform methods and lookAt.
 */
package unnamed;

public final class Matrix4
{
    /** row 0 col 0 */
    public float m00 = 1.0f;

    /** row 0 col 1 */
    public float m01 = 0.0f;

    /** row 0 col 2 */
    public float m02 = 0.0f;

    /** row 0 col 3 */
    public float m03 = 0.0f;

    /** row 1 col 0 */
    public float m10 = 0.0f;

    /** row 1 col 1 */
    public float m11 = 1.0f;

    /** row 1 col 2 */
    public float m12 = 0.0f;

    /** row 1 col 3 */
    public float m13 = 0.0f;

    /** row 2 col 0 */
    public float m20 = 0.0f;

    /** row 2 col 1 */
    public float m21 = 0.0f;

    /** row 2 col 2 */
    public float m22 = 1.0f;

    /** row 2 col 3 */
    public float m23 = 0.0f;

    /** row 3 col 0 */
    public float m30 = 0.0f;

    /** row 3 col 1 */
    public float m31 = 0.0f;

    /** row 3 col 2 */
    public float m32 = 0.0f;

    /** row 3 col 3 */
    public float m33 = 1.0f;

    /**
     * Scratch results for transform, transformTo and transformDirection; being static, every
     * instance writes the same three fields. All three are computed before any output is written,
     * which lets the input and output be the same vector.
     */
    private static float transformedX;
	private static float transformedY;
	private static float transformedZ;

	/**
	 * Writes the rotation of q into the upper 3x3 block and resets translation and the bottom row
	 * to 0,0,0,1. Only a unit-length q gives a pure rotation. Example: q = (0, 0, sin45°, cos45°),
	 * a quarter turn about Z, gives m00 = 0, m10 = 1 and m01 = -1, so X maps to Y.
	 */
	public final void setRotation(Quaternion q)
	{
		m00 = 1.0F - 2.0F * q.y * q.y - 2.0F * q.z * q.z;
		m10 = 2.0F * (q.x * q.y + q.w * q.z);
		m20 = 2.0F * (q.x * q.z - q.w * q.y);
		m01 = 2.0F * (q.x * q.y - q.w * q.z);
		m11 = 1.0F - 2.0F * q.x * q.x - 2.0F * q.z * q.z;
		m21 = 2.0F * (q.y * q.z + q.w * q.x);
		m02 = 2.0F * (q.x * q.z + q.w * q.y);
		m12 = 2.0F * (q.y * q.z - q.w * q.x);
		m22 = 1.0F - 2.0F * q.x * q.x - 2.0F * q.y * q.y;
		m03 = m13 = m23 = 0.0F;
		m30 = m31 = m32 = 0.0F;
		m33 = 1.0F;
	}

	public final void set(Matrix4 other)
	{
		m00 = other.m00;
		m01 = other.m01;
		m02 = other.m02;
		m03 = other.m03;
		m10 = other.m10;
		m11 = other.m11;
		m12 = other.m12;
		m13 = other.m13;
		m20 = other.m20;
		m21 = other.m21;
		m22 = other.m22;
		m23 = other.m23;
		m30 = other.m30;
		m31 = other.m31;
		m32 = other.m32;
		m33 = other.m33;
	}

	public final void getTranslation(Vector3 vt)
	{
		vt.x = m03;
		vt.y = m13;
		vt.z = m23;
	}

	public final void setTranslation(float a, float b, float c)
	{
		m03 = a;
		m13 = b;
		m23 = c;
	}

	public final void setTranslationFrom(Vector3 vt)
	{
		m03 = vt.x;
		m13 = vt.y;
		m23 = vt.z;
	}

	/**
	 * Copies only the upper 3x3 block from matrix1; this matrix's translation column and bottom
	 * row keep their values.
	 */
	public final void setRotationScale(Matrix4 matrix1)
	{
		m00 = matrix1.m00;
		m01 = matrix1.m01;
		m02 = matrix1.m02;
		m10 = matrix1.m10;
		m11 = matrix1.m11;
		m12 = matrix1.m12;
		m20 = matrix1.m20;
		m21 = matrix1.m21;
		m22 = matrix1.m22;
	}

	/**
	 * Resets only the upper 3x3 block; m03, m13, m23 and the whole bottom row keep their current
	 * values.
	 */
	public final void setIdentity()
	{
		m00 = 1.0F;
		m01 = 0.0F;
		m02 = 0.0F;
		m10 = 0.0F;
		m11 = 1.0F;
		m12 = 0.0F;
		m20 = 0.0F;
		m21 = 0.0F;
		m22 = 1.0F;
	}

	/**
	 * Overwrites all sixteen entries, clearing any translation, with a turn about Z where a
	 * positive angle moves X toward Y; the angle is in whatever unit MathUtil.sin and cos take.
	 */
	public final void setRotationZ(float rotation)
	{
		float sin = MathUtil.sin(rotation);
		float cos = MathUtil.cos(rotation);
		m00 = cos;
		m01 = -sin;
		m02 = 0.0F;
		m03 = 0.0F;
		m10 = sin;
		m11 = cos;
		m12 = 0.0F;
		m13 = 0.0F;
		m20 = 0.0F;
		m21 = 0.0F;
		m22 = 1.0F;
		m23 = 0.0F;
		m30 = 0.0F;
		m31 = 0.0F;
		m32 = 0.0F;
		m33 = 1.0F;
	}

	/**
	 * Replaces this with this times m, so m's transform acts on a vector first. Every new entry
	 * reads the old rows of this, so all sixteen are computed into locals before any is stored;
	 * this also keeps multiply(this) correct, squaring the matrix.
	 */
	public final void multiply(Matrix4 m)
	{
		float m00new = m00*m.m00 + m01*m.m10 + m02*m.m20 + m03*m.m30;
		float m01new = m00*m.m01 + m01*m.m11 + m02*m.m21 + m03*m.m31;
		float m02new = m00*m.m02 + m01*m.m12 + m02*m.m22 + m03*m.m32;
		float m03new = m00*m.m03 + m01*m.m13 + m02*m.m23 + m03*m.m33;
		float m10new = m10*m.m00 + m11*m.m10 + m12*m.m20 + m13*m.m30;
		float m11new = m10*m.m01 + m11*m.m11 + m12*m.m21 + m13*m.m31;
		float m12new = m10*m.m02 + m11*m.m12 + m12*m.m22 + m13*m.m32;
		float m13new = m10*m.m03 + m11*m.m13 + m12*m.m23 + m13*m.m33;
		float m20new = m20*m.m00 + m21*m.m10 + m22*m.m20 + m23*m.m30;
		float m21new = m20*m.m01 + m21*m.m11 + m22*m.m21 + m23*m.m31;
		float m22new = m20*m.m02 + m21*m.m12 + m22*m.m22 + m23*m.m32;
		float m23new = m20*m.m03 + m21*m.m13 + m22*m.m23 + m23*m.m33;
		float m30new = m30*m.m00 + m31*m.m10 + m32*m.m20 + m33*m.m30;
		float m31new = m30*m.m01 + m31*m.m11 + m32*m.m21 + m33*m.m31;
		float m32new = m30*m.m02 + m31*m.m12 + m32*m.m22 + m33*m.m32;
		float m33new = m30*m.m03 + m31*m.m13 + m32*m.m23 + m33*m.m33;
		m00 = m00new;
		m01 = m01new;
		m02 = m02new;
		m03 = m03new;
		m10 = m10new;
		m11 = m11new;
		m12 = m12new;
		m13 = m13new;
		m20 = m20new;
		m21 = m21new;
		m22 = m22new;
		m23 = m23new;
		m30 = m30new;
		m31 = m31new;
		m32 = m32new;
		m33 = m33new;
	}

	/**
	 * Maps v as a point with an implied w of 1, adding the translation column; the bottom row is
	 * ignored, so there is no perspective divide. Example: identity rotation with translation
	 * (1,2,3) sends (0,0,0) to (1,2,3).
	 */
	public final void transform(Vector3 v)
	{
		transformedX = m00 * v.x + m01 * v.y + m02 * v.z + m03;
		transformedY = m10 * v.x + m11 * v.y + m12 * v.z + m13;
		transformedZ = m20 * v.x + m21 * v.y + m22 * v.z + m23;
		v.x = transformedX;
		v.y = transformedY;
		v.z = transformedZ;
	}

	/**
	 * Same mapping as transform, but the result goes to v2; v1 is unchanged unless both arguments
	 * are the same object.
	 */
	public final void transformTo(Vector3 v1, Vector3 v2)
	{
		transformedX = m00 * v1.x + m01 * v1.y + m02 * v1.z + m03;
		transformedY = m10 * v1.x + m11 * v1.y + m12 * v1.z + m13;
		transformedZ = m20 * v1.x + m21 * v1.y + m22 * v1.z + m23;
		v2.x = transformedX;
		v2.y = transformedY;
		v2.z = transformedZ;
	}

	/**
	 * Maps v as a direction using only the upper 3x3 block, so translation has no effect and
	 * (0,0,0) stays (0,0,0).
	 */
	public final void transformDirection(Vector3 v)
	{
		transformedX = m00 * v.x + m01 * v.y + m02 * v.z;
		transformedY = m10 * v.x + m11 * v.y + m12 * v.z;
		transformedZ = m20 * v.x + m21 * v.y + m22 * v.z;
		v.x = transformedX;
		v.y = transformedY;
		v.z = transformedZ;
	}

	/**
	 * Sets this to m1 times m2. When this is neither operand, results go straight into the fields,
	 * since none of the entries being read can change part way through.
	 */
	public final void setProduct(Matrix4 m1, Matrix4 m2)
	{
		float m01new;
		if (this != m1 && this != m2)
		{
			m00 = m1.m00 * m2.m00 + m1.m01 * m2.m10 + m1.m02 * m2.m20 + m1.m03 * m2.m30;
			m01 = m1.m00 * m2.m01 + m1.m01 * m2.m11 + m1.m02 * m2.m21 + m1.m03 * m2.m31;
			m02 = m1.m00 * m2.m02 + m1.m01 * m2.m12 + m1.m02 * m2.m22 + m1.m03 * m2.m32;
			m03 = m1.m00 * m2.m03 + m1.m01 * m2.m13 + m1.m02 * m2.m23 + m1.m03 * m2.m33;
			m10 = m1.m10 * m2.m00 + m1.m11 * m2.m10 + m1.m12 * m2.m20 + m1.m13 * m2.m30;
			m11 = m1.m10 * m2.m01 + m1.m11 * m2.m11 + m1.m12 * m2.m21 + m1.m13 * m2.m31;
			m12 = m1.m10 * m2.m02 + m1.m11 * m2.m12 + m1.m12 * m2.m22 + m1.m13 * m2.m32;
			m13 = m1.m10 * m2.m03 + m1.m11 * m2.m13 + m1.m12 * m2.m23 + m1.m13 * m2.m33;
			m20 = m1.m20 * m2.m00 + m1.m21 * m2.m10 + m1.m22 * m2.m20 + m1.m23 * m2.m30;
			m21 = m1.m20 * m2.m01 + m1.m21 * m2.m11 + m1.m22 * m2.m21 + m1.m23 * m2.m31;
			m22 = m1.m20 * m2.m02 + m1.m21 * m2.m12 + m1.m22 * m2.m22 + m1.m23 * m2.m32;
			m23 = m1.m20 * m2.m03 + m1.m21 * m2.m13 + m1.m22 * m2.m23 + m1.m23 * m2.m33;
			m30 = m1.m30 * m2.m00 + m1.m31 * m2.m10 + m1.m32 * m2.m20 + m1.m33 * m2.m30;
			m31 = m1.m30 * m2.m01 + m1.m31 * m2.m11 + m1.m32 * m2.m21 + m1.m33 * m2.m31;
			m32 = m1.m30 * m2.m02 + m1.m31 * m2.m12 + m1.m32 * m2.m22 + m1.m33 * m2.m32;
			m33 = m1.m30 * m2.m03 + m1.m31 * m2.m13 + m1.m32 * m2.m23 + m1.m33 * m2.m33;
			return;
		}
		// Result aliases an operand: compute into locals first.
		float m00new = m1.m00 * m2.m00 + m1.m01 * m2.m10 + m1.m02 * m2.m20 + m1.m03 * m2.m30;
		m01new = m1.m00 * m2.m01 + m1.m01 * m2.m11 + m1.m02 * m2.m21 + m1.m03 * m2.m31;
		float m02new = m1.m00 * m2.m02 + m1.m01 * m2.m12 + m1.m02 * m2.m22 + m1.m03 * m2.m32;
		float m03new = m1.m00 * m2.m03 + m1.m01 * m2.m13 + m1.m02 * m2.m23 + m1.m03 * m2.m33;
		float m10new = m1.m10 * m2.m00 + m1.m11 * m2.m10 + m1.m12 * m2.m20 + m1.m13 * m2.m30;
		float m11new = m1.m10 * m2.m01 + m1.m11 * m2.m11 + m1.m12 * m2.m21 + m1.m13 * m2.m31;
		float m12new = m1.m10 * m2.m02 + m1.m11 * m2.m12 + m1.m12 * m2.m22 + m1.m13 * m2.m32;
		float m13new = m1.m10 * m2.m03 + m1.m11 * m2.m13 + m1.m12 * m2.m23 + m1.m13 * m2.m33;
		float m20new = m1.m20 * m2.m00 + m1.m21 * m2.m10 + m1.m22 * m2.m20 + m1.m23 * m2.m30;
		float m21new = m1.m20 * m2.m01 + m1.m21 * m2.m11 + m1.m22 * m2.m21 + m1.m23 * m2.m31;
		float m22new = m1.m20 * m2.m02 + m1.m21 * m2.m12 + m1.m22 * m2.m22 + m1.m23 * m2.m32;
		float m23new = m1.m20 * m2.m03 + m1.m21 * m2.m13 + m1.m22 * m2.m23 + m1.m23 * m2.m33;
		float m30new = m1.m30 * m2.m00 + m1.m31 * m2.m10 + m1.m32 * m2.m20 + m1.m33 * m2.m30;
		float m31new = m1.m30 * m2.m01 + m1.m31 * m2.m11 + m1.m32 * m2.m21 + m1.m33 * m2.m31;
		float m32new = m1.m30 * m2.m02 + m1.m31 * m2.m12 + m1.m32 * m2.m22 + m1.m33 * m2.m32;
		float m33new = m1.m30 * m2.m03 + m1.m31 * m2.m13 + m1.m32 * m2.m23 + m1.m33 * m2.m33;
		m00 = m00new;
		m01 = m01new;
		m02 = m02new;
		m03 = m03new;
		m10 = m10new;
		m11 = m11new;
		m12 = m12new;
		m13 = m13new;
		m20 = m20new;
		m21 = m21new;
		m22 = m22new;
		m23 = m23new;
		m30 = m30new;
		m31 = m31new;
		m32 = m32new;
		m33 = m33new;
	}

	private static Vector3Math tempForward;
	private static Vector3Math tempUp;
	private static Vector3Math tempRight;

	static
	{
		tempForward = new Vector3Math();
		tempUp = new Vector3Math();
		tempRight = new Vector3Math();
	}

	/**
	 * Builds a frame from eye toward center: forward is center minus eye, normalized; right comes
	 * from setCrossNormalized of up and forward; then up is rebuilt from forward and right so the
	 * three axes are at right angles even when the given up was not. The up argument is only read,
	 * because it is copied into tempUp first.
	 */
	public final void lookAt(Vector3 eye, Vector3 center, Vector3 up, boolean view)
	{
		tempUp.set(up);
		tempForward.setDifference(center, eye);
		tempForward.normalize();
		Vector3Math.setCrossNormalized(tempRight, tempUp, tempForward);
		Vector3Math.setCrossNormalized(tempUp, tempForward, tempRight);
		// The axes become rows, and each translation entry is minus that row dotted with eye, so
		// eye itself maps to the origin. Example: eye (0,0,5) and center at the origin give
		// forward (0,0,-1) and m23 = -(-1 × 5) = 5, so eye's z becomes -5 + 5 = 0.
		if (view)
		{
			m00 = tempRight.x;
			m01 = tempRight.y;
			m02 = tempRight.z;
			m10 = tempUp.x;
			m11 = tempUp.y;
			m12 = tempUp.z;
			m20 = tempForward.x;
			m21 = tempForward.y;
			m22 = tempForward.z;
			m03 = -(m00 * eye.x + m01 * eye.y + m02 * eye.z);
			m13 = -(m10 * eye.x + m11 * eye.y + m12 * eye.z);
			m23 = -(m20 * eye.x + m21 * eye.y + m22 * eye.z);
		}
		else
		{
			// Here the axes become columns and eye becomes the translation, placing something at
			// eye facing center; for an orthonormal frame this rotation block is the transpose of
			// the one the view branch builds.
			m00 = tempRight.x;
			m10 = tempRight.y;
			m20 = tempRight.z;
			m01 = tempUp.x;
			m11 = tempUp.y;
			m21 = tempUp.z;
			m02 = tempForward.x;
			m12 = tempForward.y;
			m22 = tempForward.z;
			m03 = eye.x;
			m13 = eye.y;
			m23 = eye.z;
		}
		// Both branches finish with the affine bottom row, replacing any projection row left by
		// setPerspective.
		m30 = 0.0F;
		m31 = 0.0F;
		m32 = 0.0F;
		m33 = 1.0F;
	}

	/**
	 * fovDeg sets the frustum width at the near plane, and the height is that width divided by
	 * aspectRatio. Example: fovDeg 90 and zNear 1 give width 2 × 1 × tan45° = 2; with aspectRatio
	 * 2 the height is 1, and setFrustum then yields m00 = 1 and m11 = 2.
	 */
	public final void setPerspective(float fovDeg, float aspectRatio, float zNear, float zFar)
	{
		float width;
		float height = (width = 2.0F * zNear * (float) Math.tan(MathUtil.toRadians(fovDeg) * 0.5F)) / aspectRatio;
		setFrustum(width, height, zNear, zFar);
	}

	/**
	 * Set this matrix to the perspective projection matrix of a symmetric frustum.
	 * 
	 * @param width
	 * 				the width of the frustum at the near plane
	 * @param height
	 * 				the height of the frustum at the near plane
	 * @param zNear
	 * 				near clipping plane distance
	 * @param zFar
	 * 				far clipping plane distance
	 */
	private void setFrustum(float width, float height, float zNear, float zFar)
	{
		// OpenGL-style mapping: m32 = -1 makes w equal to minus the eye-space z, while m22 and m23
		// send z = -zNear to -1 and z = -zFar to +1 after the divide by w. Example: zNear 1 and
		// zFar 3 give m22 = -2 and m23 = -3; then z = -3 yields 3 over w = 3, which is 1. zFar
		// equal to zNear divides by zero.
		m00 = 2.0f * zNear / width;
		m01 = 0.0f;
		m02 = 0.0f;
		m03 = 0.0f;
		m10 = 0.0f;
		m11 = 2.0f * zNear / height;
		m12 = 0.0f;
		m13 = 0.0f;
		m20 = 0.0f;
		m21 = 0.0f;
		m22 = -(zFar + zNear) / (zFar - zNear);
		m23 = -2.0f * zFar * zNear / (zFar - zNear);
		m30 = 0.0f;
		m31 = 0.0f;
		m32 = -1.0f;
		m33 = 0.0f;
	}

}  // end of class Matrix4
