/*
 * A directional light with diffuse and specular colours, a specular level and a falloff; equals
 * matches a String by the label's text, other objects only by identity.
 */
package unnamed;

public final class LightSource {
	public int color, specularColor;
	public int specularLevel;
	public int falloff;
	public Vector3Math direction = new Vector3Math(0.0f, -1.0f, 0.0f);
	public TextBuffer label = TextBuffer.obtain();


	public LightSource(Vector3 world, int color, int specularColor) {
		// Public lights get specular level 320 and falloff 120.
		this(world, color, specularColor, 320, 120);
	}
	
	private LightSource(Vector3 world, int color, int specularColor, int specularLevel, int falloff) {
		// The given vector is copied into direction and then normalized.
		direction.set(world);
		direction.normalize();
		this.color = color;
		this.specularColor = specularColor;
		this.specularLevel = specularLevel;
		this.falloff = falloff;
	}

	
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
		// Nulling label makes a second dispose do nothing.
		if (label != null) {
			label.free();
			label = null;
		}
	}

}
