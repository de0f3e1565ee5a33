/*
 * Abstract scene state: layout, background, named AbstractResource items and a transition Actor,
 * drawn onto a shared base bitmap or, while paused, a private offscreen bitmap. getSurface picks
 * the bitmap, paintBackground fills it with a colour or a full-size overlay, and render clears the
 * offscreen bitmap and advances the transition. A pooled TextBuffer gives the scene a text
 * identity that equals compares against strings. dispose frees that buffer, closes every item and
 * drops the renderer; groups is null afterwards, so the item methods cannot be used again.
 */
package unnamed;

import com.dorrenix.minifc.miniawt.Page;

import javax.microedition.lcdui.Graphics;

public abstract class Scene
{
	public boolean visible;
	public boolean paused;
	public int clearColor;
	public SceneCallback callback;
	public ObjectQueue groups;
	public int viewX;
	public int originX;
	public int originY;
	public int width;
	public int height;
	public int backgroundColor;
	public Texture overlay;
	public SceneListener listener;
	public Page page;
	public TextBuffer resources;

	{
		// Runs before any subclass constructor, so every scene starts visible and unpaused, with a
		// group queue created with 8 and a buffer taken from the pool.
		this.visible = true;
		this.paused = false;
		this.clearColor = 0;
		this.groups = new ObjectQueue(8, "Scene.groups");
		this.resources = TextBuffer.obtain();
	}

	public Actor renderer;
	public Bitmap baseSurface;
	public Bitmap offscreenSurface;

	public void dispose()
	{
		if (this.resources != null)
		{
			this.resources.free();
			this.resources = null;
		}
		for (int i = 0, count = this.groups.count; i < count; i++)
		{
			((AbstractResource) this.groups.get(i)).close();
		}
		this.groups.release();
		this.groups = null;
		if (this.renderer != null)
		{
			this.renderer.reset();
			this.renderer = null;
		}
	}

	public final boolean hasTransition()
	{
		return this.renderer != null;
	}

	public final void updateTransition(float dt)
	{
		if (this.renderer != null)
		{
			this.renderer.update(dt);
		}
	}

	/**
	 * Does nothing while a callback is set. A backgroundColor of -1 means no fill, and an overlay
	 * is drawn only when its bitmap matches width and height exactly. Paused scenes paint at 0,0
	 * of the offscreen bitmap, others at their origin, and both are offset by the page position.
	 */
	public final void paintBackground()
	{
		if (this.callback != null)
		{
			return;
		}
		Bitmap surface = this.getSurface();
		int origX = this.page.x;
		int origY = this.page.y;
		if (surface != null)
		{
			Graphics g = surface.graphics;
			int regionX;
			int regionY;
			if (this.paused)
			{
				regionX = 0;
				regionY = 0;
			}
			else
			{
				regionY = this.originY;
				regionX = this.originX;
			}
			if (this.overlay == null)
			{
				if (this.backgroundColor != -1)
				{
					g.setColor(this.backgroundColor);
					g.fillRect(origX + regionX, origY + regionY, this.width, this.height);
					return;
				}
			}
			else
			{
				Bitmap overlayImage;
				if ((overlayImage = this.overlay.bitmap).width == this.width && overlayImage.height == this.height)
				{
					Bitmap.draw(surface, overlayImage, origX + regionX, origY + regionY, -1, -1, -1, -1);
				}
			}
		}
	}

	/**
	 * Leaving pause drops the offscreen bitmap, so the next pause starts a fresh one, which is
	 * pre-filled with clearColor when no overlay or background colour would cover it.
	 */
	public final Bitmap getSurface()
	{
		if (!this.paused)
		{
			if (this.offscreenSurface != null)
			{
				this.offscreenSurface = null;
			}
			return this.baseSurface;
		}
		Graphics g;
		if (this.offscreenSurface == null)
		{
			this.offscreenSurface = new Bitmap(this.width, this.height, false);
			if (this.overlay == null && this.backgroundColor == -1)
			{
				(g = this.offscreenSurface.graphics).setColor(this.clearColor);
				g.fillRect(0, 0, this.width, this.height);
			}
		}
		return this.offscreenSurface;
	}

	public final void render(boolean originUpdated, float dt)
	{
		if (!this.paused)
		{
			return;
		}
		Graphics g;
		if (originUpdated && this.overlay == null && this.backgroundColor == -1)
		{
			(g = this.getSurface().graphics).setColor(this.clearColor);
			g.fillRect(0, 0, this.width, this.height);
		}
		if (this.visible)
		{
			this.updateTransition(dt);
		}
	}

	public final void addItem(String name, AbstractResource item)
	{
		item.handle.setString(name);
		this.groups.add(item);
	}

	public final void removeItem(AbstractResource item)
	{
		this.groups.remove(item);
	}

	public final AbstractResource getItem(String name)
	{
		return (AbstractResource) this.groups.getByName(name);
	}

	public final boolean equals(Object other)
	{
		if (other instanceof String)
		{
			if (this.resources.compareTo((String) other) == 0)
			{
				return true;
			}
		}
		else if (this == other)
		{
			return true;
		}
		return false;
	}
}
