package unnamed;

import java.util.Enumeration;

/**
 * Implementation of <code>Hashtable</code> whose entries are obtained from an object pool.
 */

public class ObjectHashtable {
	/** 
     * Hash data distributed into buckets.
     */
	private transient HashEntry buckets[];

	/** 
	 * The number of elements stored in the Hashtable.
	 */
	public transient int count;

	/** 
	 * The threshold for rehashing.
	 * This is the threshold where the buckets will need to grow if items 
	 * continue to be added.
	 */
	private int threshold;

	/**
	 * One static pool supplies the entries of every table.
	 */
	private static ObjectPool entryPool = new ObjectPool(HashEntry.class, 300);



    /** 
     * Constructs a new, empty Hashtable with a default capacity.
     */
    public ObjectHashtable() {
        this(64);
    }


    /** 
     * Constructs a new, empty Hashtable with the specified initial
     * capacity.
     * 
     * @param   initialCapacity      the initial number of buckets.
     */
    public ObjectHashtable(int initialCapacity) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException();
        }
        // A zero capacity becomes one bucket so the modulo below never divides by zero.
        if (initialCapacity == 0) {
            initialCapacity = 1;
        }

        buckets = new HashEntry[initialCapacity];
        // threshold is 75% of the capacity
        threshold = (initialCapacity * 3) >> 2;
    }


    /** 
     * Returns an enumeration of the keys in this hashtable.
     * @see     java.util.Enumeration
     * @see     #elements()
     */
    public final Enumeration keys() {
        // The enumerator keeps this bucket array and does not see one that a later rehash puts in
        // its place.
        return(new HashEnumerator(this, buckets, true));
    }


    /**
     * Returns an enumeration of the values in this hashtable.
     * Use the Enumeration methods on the returned object to fetch the elements
     * sequentially. 
     *
     * @return  an enumeration of the values in this hashtable.
     * @see     java.util.Enumeration
     * @see     #keys()
     */
    public final Enumeration elements() {
        return(new HashEnumerator(this, buckets, false));
    }


    /** 
     * Tests if the specified object is a key in this hashtable.
     * @param key	possible key
     * @return  <code>true</code> if the key is in this hashtable,
     *          <code>false</code> otherwise.
     * @exception  NullPointerException  if <code>key</code> is <code>null</code>.
     */
    public final boolean containsKey(Object key) {
    	HashEntry tab[] = buckets;
        // A null key throws NullPointerException here.
        int hash = key.hashCode();
        // Masking the sign bit keeps the index non-negative: a hash of -5 becomes 0x7FFFFFFB
        // before the modulo.
        int index = (hash & 0x7FFFFFFF) % tab.length;
        HashEntry e = tab[index];

        for (; e != null; e = e.next) {
            if (e.hash == hash && (e.key).equals(key)) {
                return(true);
            }
        }

        return(false);
    }


    /**
     * Maps the specified key to the specified 
     * value in this hashtable. Neither the key nor the 
     * value can be <code>null<code>. <p>
     *
     * The value can be retrieved by calling the <code>get</code> method 
     * with a key that is equal to the original key. 
     *
     * @param key     the hashtable key
     * @param value   the value
     * @return the previous value of the specified key in this hashtable,
     *         or <code>null</code> if it did not have one
     * @exception  NullPointerException  if the key or value is
     *               <code>null</code>.
     * @see     #get(Object)
     */
    public Object put(Object key, Object value) {
        // Null values are refused because get returns null for a missing key.
        if (value == null) {
            throw new NullPointerException();
        }
        HashEntry tab[] = buckets;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;
        HashEntry e;

        // Replacing the value of an existing key leaves count unchanged and never rehashes.
        for (e = tab[index]; e != null; e = e.next) {
            if (e.hash == hash && (e.key).equals(key)) {
                Object old = e.value;
                e.value = value;

                return(old);
            }
        }

        // Only a new key can trigger growth; with 64 buckets the 49th key rehashes to 129.
        if (count >= threshold) {
			// Rehash the table if the threshold is exceeded.
			rehash();

			// The retry recomputes the index against the new bucket array, which tab and index no
			// longer match.
			return(put(key, value));
        }

        // New entries are pushed at the head of their chain.
        e = (HashEntry)entryPool.obtain();
        e.hash = hash;
        e.key = key;
        e.value = value;
		e.next = tab[index];

		tab[index] = e;

		count++;
        return(null);
    }


    /**
     * Returns the value to which the specified key is mapped in this hashtable.
     *
     * @param  key   a key in the hashtable.
     * @return the value to which the key is mapped in this hashtable;
     *          <code>null</code> if the key is not mapped to any value in
     *          this hashtable.
     * @see     #put(Object, Object)
     */
    public final Object get(Object key) {
    	HashEntry tab[] = buckets;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;
        HashEntry e = tab[index];

        for (; e != null; e = e.next) {
            if (e.hash == hash && (e.key).equals(key)) {
                return(e.value);
            }
        }

        return(null);
    }


    /**
     * Rehashes the contents of the hashtable into a hashtable with a
     * larger capacity. This method is called automatically when the 
     * number of elements in the hash table reaches the threshold.
     */
    public final void rehash() {
		int oldCapacity = buckets.length;
        HashEntry oldBuckets[] = buckets;

        // 2n + 1 keeps the capacity odd; 64 becomes 129 with a threshold of 96.
        int newCapacity = oldCapacity * 2 + 1;
        HashEntry newBuckets[] = new HashEntry[newCapacity];

        threshold = (newCapacity * 3) >> 2;
        buckets = newBuckets;

        int i = oldCapacity;
        while (i-- > 0) {
            for (HashEntry old = oldBuckets[i]; old != null; ) {
				HashEntry e = old;
				old = old.next;

				int index = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = newBuckets[index];
				newBuckets[index] = e;
            }
        }
    }


    /**
     * Removes the key and its corresponding value from this hashtable.
     *
     * @param   key   the key that needs to be removed.
     * @return  the value to which the key had been mapped in this hashtable;
     *          <code>null</code> if the key did not have a mapping.
     */
    public Object remove(Object key) {
        HashEntry tab[] = buckets;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;
        HashEntry e = tab[index];

        HashEntry prev = null;
        for (; e != null; e = e.next) {
            if (e.hash == hash && (e.key).equals(key)) {
                if (prev != null) {
					prev.next = e.next;
                }
                else {
					tab[index] = e.next;
                }

                count--;

				Object value = e.value;
				// Key and value are cleared so the unlinked entry holds no references to them.
				e.key = null;
				e.value = null;

                return(value);
            }

            prev = e;
        }

        return(null);
    }


	/**
	 * Buckets are emptied but the capacity stays as it is.
	 */
	public void clear() {
		HashEntry tab[] = buckets;
		int index = tab.length;
		while (--index >= 0) {
			if (tab[index] != null) {
				for (HashEntry entry=tab[index]; entry != null; entry=entry.next) {
					entry.key = null;
					entry.value = null;
				}
			}

			tab[index] = null;
		}

		count = 0;
	}


	/**
	 * Returns a String representation of this Hashtable object in the form of a set
	 * of entries, enclosed in braces and separated by the ASCII characters
	 * "<code>, </code>" (comma and space). Each entry is rendered as the key, an
	 * equal sign <code>=</code>, and the associated element, where the
	 * <code>toString</code> method is used to convert the key and element to
	 * Strings.
	 *
	 * @return String content of this Hashtable in the form of a String
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		String ret = null;
		// With max = count - 1 the separator goes only between entries; an empty table gives "{}".
		int max = count - 1;
		StringBuffer sb = new StringBuffer();
		// Both enumerators walk the same buckets in the same order, so keys and values stay
		// paired.
		Enumeration keysEnum = keys();
		Enumeration valuesEnum = elements();

		sb.append("{");
		for (int i = 0; i <= max; i++) {
			String k = keysEnum.nextElement().toString();
			String v = valuesEnum.nextElement().toString();
			sb.append(k + "=" + v);

			if (i < max) {
				sb.append(", ");
			} 
		}

		sb.append("}");
		ret = sb.toString();

        return(ret);
    }

}
