/*
 * Caches one Sound per name so that repeated requests share it, and can stop, reset, start or
 * release every cached Sound at once.
 */
package unnamed;

import java.util.Enumeration;

public final class ResourceRegistry
{
	private ObjectHashtable entries;

	public ResourceRegistry()
	{
		entries = new ObjectHashtable();
	}

	/**
	 * A null name returns null. A cached entry is returned as it is, so loop only matters on the
	 * first request for a given name.
	 */
	public final Sound obtain(String name, boolean loop)
	{
		if (name == null)
		{
			return null;
		}
		Sound entry;
		if ((entry = (Sound) entries.get(name)) == null)
		{
			entry = new Sound(name, loop);
			entries.put(name, entry);
		}
		return entry;
	}

	public final void releaseAll()
	{
		Enumeration enumer = entries.elements();
		while (enumer.hasMoreElements())
		{
			((Sound) enumer.nextElement()).release();
		}
		// Because the table is cleared after release, a later obtain builds a new Sound.
		entries.clear();
	}

	public final void stopAll()
	{
		Enumeration enumer = entries.elements();
		while (enumer.hasMoreElements())
		{
			((Sound) enumer.nextElement()).stop();
		}
	}

	public final void resetAll()
	{
		Enumeration enumer = entries.elements();
		while (enumer.hasMoreElements())
		{
			((Sound) enumer.nextElement()).reset();
		}
	}

	public final void startAll()
	{
		Enumeration enumer = entries.elements();
		while (enumer.hasMoreElements())
		{
			((Sound) enumer.nextElement()).start();
		}
	}
}
