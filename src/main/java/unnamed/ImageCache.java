/*
 * Caches one Texture per name in a hashtable. getOrCreate returns the cached texture unless there
 * is none or its bitmap is null, in which case a new Texture replaces the entry. remove and clear
 * release textures as they drop them.
 */
package unnamed;

import java.util.Enumeration;

/**
 * Centralized hash table-based image resource caching.
 */
public final class ImageCache {

	private ObjectHashtable cache;

	public ImageCache() {
		cache = new ObjectHashtable();
	}

	public final Texture getOrCreate(String name, boolean asAnimation) {
		if (name == null) return null;
		Texture texture = (Texture) cache.get(name);

		if (texture == null || texture.bitmap == null) {
			texture = new Texture(name, asAnimation);
			cache.put(name, texture);
		}

		return texture;
	}

	public final void remove(Texture texture) {
		for (Enumeration e = cache.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			Texture t = (Texture) cache.get(key);
			// Compared by identity; only the first key holding it is removed.
			if (texture == t) {
				texture.release();
				cache.remove(key);
				return;
			}
		}
	}

	public final void clear() {
		for (Enumeration e = cache.elements(); e.hasMoreElements();) {
			Texture image = (Texture) e.nextElement();
			image.release();
		}
		cache.clear();
	}
}
