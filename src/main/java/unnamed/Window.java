/*
 * Base class for windows on the application desktop. setBounds stores the geometry, points the
 * window at the desktop's back buffer and registers it, but only once the desktop is initialized.
 * paint fills the bounds with color, and -1 means no fill. The empty on* methods are hooks for
 * subclasses, and postClose asks for a close through the event queue rather than closing at once.
 */
package unnamed;

import com.dorrenix.minifc.miniawt.Application;

public class Window {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible = true;
    public int color = -1;

    public Desktop parent;
    public TextInput style;
    public Bitmap canvas;
    /** Set by invalidate; the desktop repaints when a visible window is dirty. */
    public boolean dirty;

    public Window() {
        this(-1);
    }


    public Window(int _color) {
        this.color = _color;
    }

    public void onRemoved() {
    }

    public void onShown() {
    }

    final public void setFullScreen() {
        setBounds(0, 0, DesktopCanvas.screenWidth, DesktopCanvas.screenHeight);
    }

    /**
     * If the desktop is not initialized, nothing is stored and canvas stays unset. getGraphics and
     * paint read canvas, so they need a successful setBounds call first.
     */
    final public void setBounds(int x, int y, int width, int height) {
        DesktopCanvas d = Application.desktop;
        if (!d.initialized) return;

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        attach();
        d.addWindow(this);
    }

    final public void remove() {
        Application.desktop.removeWindow(this);
        onRemoved();
    }

    final public javax.microedition.lcdui.Graphics getGraphics() {
        return canvas.graphics;
    }

    private void attach() {
        canvas = Application.desktop.backBuffer;
    }

    public void paint() {
        if (color != -1) {
            javax.microedition.lcdui.Graphics g = canvas.graphics;
            g.setColor(color);
            g.fillRect(x, y, width, height);
        }
    }


    public void onHidden() {
    }

    /**
     * Only sets the flag; no repaint is asked for here.
     */
    public void invalidate() {
        dirty = true;
    }

    /** An opaque window covers the whole screen, so the windows below it are not painted. */
    public boolean isOpaque() {
        return false;
    }

    /**
     * Repaints the whole desktop, not just this window's area, and does nothing while there is no
     * desktop.
     */
    public void refresh() {
        DesktopCanvas d = Application.desktop;
        if (d != null) {
            d.repaint();
        }
    }

    /**
     * A handle of -1 means the desktop does not hold this window, so no event is queued. Otherwise
     * the close is encoded with the handle and pushed onto the queue to be handled later.
     */
    public final void postClose() {
        int windowHandle = Application.desktop.getWindowHandle(this);
        if (windowHandle != -1) {
            Application.eventQueue.push(EventQueue.encode(3, 0, windowHandle));
        }
    }

    public final void bringToFront() {
        Application.desktop.bringToFront(this);
    }

    public void onResize(int width, int height) {
    }

    public void onBoundsChanged(int x, int y, int width, int height) {
    }

}
