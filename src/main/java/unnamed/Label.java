/*
 * Abstract label holding a position, size, color and text buffer, plus a texture that is waiting
 * to be used. activate moves the pending texture into use once its info is ready. equals matches
 * either a String equal to the text or the same object.
 */
package unnamed;

abstract public class Label {
    public int x;
    public int y;
    public int width;
    public int height;
    public int shading;
    public int color = 8421504;
    public TextBuffer text = TextBuffer.obtain();
    public int activeValue = 0;
    public Texture pendingTarget;
    public Texture activeTarget;
    public boolean activated;

    /**
     * Does nothing until the pending texture exists and is ready. After that it records the
     * texture's id in activeValue.
     */
    final public void activate() {
        if (pendingTarget != null && pendingTarget.info.ready) {
            activeTarget = pendingTarget;
            activated = true;
            activeValue = activeTarget.info.id;
        }
    }

    final public boolean equals(Object o) {
        if (o instanceof String) {
            if (text.compareTo((String) o) == 0) return true;
        } else if (this == o) return true;
        return false;
    }

    /**
     * Frees the pooled text buffer once. Later calls find text null and skip.
     */
    public void clearText() {
        if (text != null) {
            text.free();
            text = null;
        }
    }
}
