package unnamed;

/**
 * Components of a quaternion, w being the scalar part.
 */
public class QuaternionBase {
	public float x;
	public float y;
	public float z;
	public float w;
}
