/*
 * Enumerates a bucket array from the last index down to zero, following each bucket's chain
 * through next, and returns either each key or each value.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

// HashEnumerator
public final class HashEnumerator implements Enumeration {
	public int index;

	public HashEntry table[];

	public HashEntry entry;

	public boolean returnKeys;


	public HashEnumerator(ObjectHashtable tbl, HashEntry tab[], boolean returnKeys) {
		this.table = tab;
		this.returnKeys = returnKeys;
		this.index = table.length;
	}


	public final boolean hasMoreElements() {
		if (entry != null) {
			return(true);
		}

		// The pre-decrement leaves index on the bucket just loaded into entry, so the next scan
		// resumes below it.
		while (index-- > 0) {
			if ((entry = table[index]) != null) {
				return(true);
			}
		}

		return(false);
	}


	public final Object nextElement() {
		if (entry == null) {
			while ((index-- > 0) && ((entry = table[index]) == null)) {}
		}

		if (entry != null) {
			HashEntry e = entry;
			entry = e.next;

			return(returnKeys ? e.key : e.value);
		}

		throw new NoSuchElementException("HashEnumerator");
	}

}
