package unnamed;

import static org.junit.Assert.assertTrue;

import com.dorrenix.minifc.miniawt.Application;
import com.dorrenix.volcanoisland.App;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host and drives it like a user: key events go
 * to the desktop canvas, and the app's own loop thread does the rest.
 */
final class AppHarness {

    interface Condition {
        boolean holds();
    }

    /** Starts a fresh App and waits for its cover page. */
    static App start() {
        final Application previous = Application.instance;
        Headless.main(new String[] { "--appclassloader", "system", "com.dorrenix.volcanoisland.App" });
        waitFor(20, new Condition() {
            public boolean holds() {
                return Application.instance != previous && Application.instance != null
                        && ((App) Application.instance).page != null && "cover.txt".equals(((App) Application.instance).page.scenePath);
            }
        });
        return (App) Application.instance;
    }

    static void waitFor(int seconds, Condition condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemUtil.sleep(20);
        }
    }

    /** Presses and releases the key of a game action (Canvas.UP, FIRE, ...) or a key code. */
    static void press(int gameActionOrKeyCode) {
        int code = gameActionOrKeyCode > 0 && gameActionOrKeyCode <= Canvas.GAME_D ? Application.desktop.getKeyCode(gameActionOrKeyCode) : gameActionOrKeyCode;
        Application.desktop.keyPressed(code);
        SystemUtil.sleep(60);
        Application.desktop.keyReleased(code);
        SystemUtil.sleep(60);
    }

    static Widget widget(com.dorrenix.minifc.miniawt.Application$1 page, String scene, String name) {
        return ((GuiScene) page.getScene(scene)).findWidget(name);
    }

    /** Moves the focus down to the named control of the page's sceneGUI and presses fire. */
    static void click(final App app, String name) {
        final Widget w = widget(app.page, "sceneGUI", name);
        for (int i = 0; i < 12 && w.state != 1; i++) press(Canvas.DOWN);
        assertTrue(name + " focused", w.state == 1);
        press(Canvas.FIRE);
    }

    static void waitForPage(final App app, final String page) {
        waitFor(10, new Condition() {
            public boolean holds() {
                return page.equals(app.page.scenePath) && app.page.visible;
            }
        });
    }
}
