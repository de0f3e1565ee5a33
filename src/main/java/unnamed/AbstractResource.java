/*
 * Base for resources named by a TextBuffer obtained at construction: equals matches a String by
 * comparing it with that handle and any other object by identity, and close frees the handle once.
 */
package unnamed;

public abstract class AbstractResource {

	public boolean enabled = true;

	public int x;

	public int y;

	/** Name compared against strings in equals(). */
	public TextBuffer handle;

	public AbstractResource() {
	    handle = TextBuffer.obtain();
	}

	public final boolean equals(Object obj) {
	    if (obj instanceof String) {
	        return (handle.compareTo((String) obj) == 0);
	    }
	    return (this == obj);
	}

	public void close() {
	    if (handle != null) {
	        handle.free();
	        handle = null;
	    }
	}
}
