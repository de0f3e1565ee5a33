package unnamed;

/**
 * Chain entry of ObjectHashtable, obtained from its entry pool. remove and clear null the key of an
 * unlinked entry, which hands it back to the pool.
 */
public final class HashEntry implements Poolable {
	public int hash;
	public Object key;
	public Object value;
	public HashEntry next;

	public HashEntry() {
	}

	public boolean isDone() {
		return key == null;
	}

	public void reset() {
		hash = 0;
		value = null;
		next = null;
	}
}
