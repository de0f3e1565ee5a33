package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen lcdui Canvas. Windows draw into backBuffer, which paint shows.
 */
public final class Desktop2 extends Canvas {
    public static int screenWidth;
    public static int screenHeight;
    public static Font font;
    public static int lineHeight;

    public boolean initialized;
    public Bitmap backBuffer;

    protected void paint(Graphics g) {
        g.drawImage(backBuffer.image, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
