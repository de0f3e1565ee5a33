package unnamed;

import com.dorrenix.minifc.miniawt.Application;
import com.dorrenix.minifc.miniawt.Page;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen lcdui Canvas. Windows draw into backBuffer, which paint shows. Key and pointer
 * events are only queued here; the loop thread hands them to the active window.
 */
public final class DesktopCanvas extends Canvas {
    public static int screenWidth;
    public static int screenHeight;
    public static Font font;
    public static int lineHeight;
    public static SizedFont defaultFont;

    public boolean initialized;
    public Bitmap backBuffer;
    /** The window that gets input, frame updates and timer ticks. */
    public Page active;
    /** Windows in painting order, the last on top. */
    private ObjectQueue windows;

    public DesktopCanvas() {
        setFullScreenMode(true);
    }

    /** Reads the screen size and creates the fonts and the back buffer. */
    public final void initialize() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();
        defaultFont = new SizedFont(lineHeight);
        backBuffer = new Bitmap(screenWidth, screenHeight, false);
        windows = new ObjectQueue(4, "DesktopCanvas.windows");
        initialized = true;
    }

    /** Design units of the 176 x 220 layouts to pixels, by one factor that keeps the aspect. */
    public static int scale(int value) {
        return screenWidth * 220 < screenHeight * 176 ? value * screenWidth / 176 : value * screenHeight / 220;
    }

    public final void addWindow(Window window) {
        if (windows.indexOf(window) == -1) windows.add(window);
    }

    public final void removeWindow(Window window) {
        windows.remove(window);
    }

    /** The window's handle for queued events, or -1 when the desktop does not hold it. */
    public final int getWindowHandle(Window window) {
        return windows.indexOf(window);
    }

    public final Window getWidget(int handle) {
        return (Window) windows.get(handle);
    }

    public final void bringToFront(Window window) {
        windows.remove(window);
        windows.add(window);
    }

    public final void close(Window window) {
        window.visible = false;
        window.onHidden();
        window.remove();
    }

    public final void handleKey(int bit, int pressed) {
        if (active != null) active.handleKey(bit, pressed != 0);
    }

    public final void handlePointer(int code, int x, int y) {
        if (active != null) active.handlePointer(code, x, y);
    }

    /** Runs one frame of the active window. */
    public final void update() {
        if (active != null) active.frame();
    }

    /**
     * When a window is invalid, paints the visible windows from the topmost opaque one up and shows
     * the result.
     */
    public final void refresh() {
        boolean dirty = false;
        int first = 0;
        for (int i = windows.count - 1; i >= 0; i--) {
            Window w = getWidget(i);
            dirty |= w.dirty && w.visible;
            if (first == 0 && w.visible && w.isOpaque()) first = i;
        }
        if (!dirty) return;
        for (int i = first; i < windows.count; i++) {
            Window w = getWidget(i);
            w.dirty = false;
            if (w.visible) w.paint();
        }
        flush();
    }

    /** Shows the back buffer now. */
    public final void flush() {
        repaint();
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        g.drawImage(backBuffer.image, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** 1 up, 2 down, 4 left, 8 right, 0x10 fire, 0x20 and 0x40 the soft keys; 0 for other keys. */
    private int keyBit(int keyCode) {
        switch (keyCode) {
            case -6: return 0x20;
            case -7: return 0x40;
            case KEY_NUM2: return 1;
            case KEY_NUM8: return 2;
            case KEY_NUM4: return 4;
            case KEY_NUM6: return 8;
            case KEY_NUM5: return 0x10;
        }
        switch (getGameAction(keyCode)) {
            case UP: return 1;
            case DOWN: return 2;
            case LEFT: return 4;
            case RIGHT: return 8;
            case FIRE: return 0x10;
        }
        return 0;
    }

    protected void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        if (bit != 0) Application.eventQueue.push(EventQueue.encode(1, bit, 1));
    }

    protected void keyReleased(int keyCode) {
        int bit = keyBit(keyCode);
        if (bit != 0) Application.eventQueue.push(EventQueue.encode(1, bit, 0));
    }

    protected void pointerPressed(int x, int y) {
        Application.eventQueue.push(EventQueue.encode(2, 1, pointer(x, y)));
    }

    protected void pointerReleased(int x, int y) {
        Application.eventQueue.push(EventQueue.encode(2, 0, pointer(x, y)));
    }

    private static int pointer(int x, int y) {
        return MathUtil.clampInt(x, 0, 32767) << 16 | MathUtil.clampInt(y, 0, 32767);
    }
}
