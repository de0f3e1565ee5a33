/*
 * Pooled objects; HashEntry reports isDone once its key is nulled.
 */
package unnamed;

public interface Poolable {
	public void reset();
	public boolean isDone();
}
