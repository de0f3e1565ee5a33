package unnamed;

import com.dorrenix.minifc.miniawt.Application;
import com.dorrenix.minifc.miniawt.Page;

/**
 * Live values of the widgets on the page that has the input.
 */
public final class GuiValues {

    /** The int value of prop of the widget named widget, or 0 when either is missing. */
    public static int getInt(String widget, String prop) {
        Page page = Application.desktop.active;
        for (int i = 0; i < page.scenes.count; i++) {
            Object scene = page.scenes.get(i);
            if (scene instanceof GuiScene) {
                Widget w = ((GuiScene) scene).findWidget(widget);
                if (w != null) return w.props.getInt(prop, 0);
            }
        }
        return 0;
    }
}
