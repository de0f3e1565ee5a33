package unnamed;

public final class Viewport {
	public int x, y;
	public int width;
	public int height;
	public Vector3Math upVector = new Vector3Math(0.0f, -1.0f, 0.0f);
	public TextBuffer label = TextBuffer.obtain();


	public Viewport(Vector3 world, int x, int y) {
		this(world, x, y, 320, 120);
	}
	
	private Viewport(Vector3 world, int x, int y, int width, int height) {
		// The given vector is copied into upVector and then normalized.
		upVector.set(world);
		upVector.normalize();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	
	/**
	 * A String argument matches when the label holds the same text; any other argument matches
	 * only this same instance.
	 */
	public boolean equals(Object obj) {		
		if (obj instanceof String) {
			if (label.compareTo((String)obj) == 0) {
				return true;
			}
		} else if (this == obj) {
			return true;
		}

		return false;
	}

	
	public void dispose() {
		if (label != null) {
			label.free();
			label = null;
		}
	}

}
