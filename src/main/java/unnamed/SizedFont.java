package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A text font of about size pixels: the lcdui system font nearest to that height.
 */
public final class SizedFont {
    public int size;
    public Font font;

    public SizedFont(int size) {
        setSize(size);
    }

    public final void setSize(int size) {
        this.size = size;
        int lcduiSize = size < 14 ? Font.SIZE_SMALL : size < 18 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, lcduiSize);
    }
}
