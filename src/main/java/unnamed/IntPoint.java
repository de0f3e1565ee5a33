package unnamed;

/**
 * A point of three ints, such as a board cell or 16.16 fixed-point coordinates.
 */
public final class IntPoint {
	public int x;
	public int y;
	public int z;

	public final void set(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
