package unnamed;

import static org.junit.Assert.assertTrue;

import com.dorrenix.minifc.miniawt.Application;
import com.dorrenix.volcanoisland.App;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;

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

    static Widget widget(com.dorrenix.minifc.miniawt.Page page, String scene, String name) {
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

    /** Types text into the text box on show and presses its OK or Cancel command. */
    static void answer(App app, String text, boolean ok) throws Exception {
        TextBox box = (TextBox) Display.getDisplay(app).getCurrent();
        box.setString(text);
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands = (Vector) getCommands.invoke(box);
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            if (command.getCommandType() == (ok ? Command.OK : Command.CANCEL)) {
                MIDletBridge.getMIDletAccess(app).getDisplayAccess().commandAction(command, box);
            }
        }
    }

    /** From the cover, Start Game on the intro page; waits until the player has landed. */
    static GameScene startGame(App app) {
        press(Canvas.FIRE);
        waitForPage(app, "intro.txt");
        click(app, "btnStartGame");
        final GameScene game = app.canvas;
        waitFor(20, new Condition() {
            public boolean holds() {
                return game.state == 1 && game.pacMan.body.enabled && !game.pacMan.turning;
            }
        });
        return game;
    }

    /** Keys of the four walking directions and the tile step of each (x is the row, y the column). */
    static final int[] KEYS = { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT };
    static final int[][] STEPS = { { 1, 0 }, { -1, 0 }, { 0, -1 }, { 0, 1 } };

    /** The tiles passed walking straight from the player's tile in direction d up to a wall. */
    static int[][] run(GameScene game, int d) {
        int x = game.pacMan.tileX;
        int y = game.pacMan.tileY;
        int n = 0;
        while (game.maze.getCell(x + (n + 1) * STEPS[d][0], y + (n + 1) * STEPS[d][1]) == 1) n++;
        int[][] tiles = new int[n][];
        for (int i = 0; i < n; i++) tiles[i] = new int[] { x + (i + 1) * STEPS[d][0], y + (i + 1) * STEPS[d][1] };
        return tiles;
    }

    /**
     * A direction the player can walk in, with at least min tiles before the wall and an item on
     * the first. Where there is none he walks on first.
     */
    static int open(GameScene game, int min) {
        for (int tries = 0; tries < 6; tries++) {
            for (int d = 0; d < 4; d++) {
                int[][] run = run(game, d);
                if (run.length >= min && game.cells[run[0][0]][run[0][1]] != null) return d;
            }
            for (int d = 0; d < 4; d++) {
                if (run(game, d).length > 0) {
                    walk(game, d);
                    break;
                }
            }
        }
        throw new AssertionError("no passage of " + min + " tiles");
    }

    /** Presses the key of direction d and waits until the player stands again. */
    static void walk(final GameScene game, int d) {
        press(KEYS[d]);
        waitFor(5, new Condition() {
            public boolean holds() {
                return game.pacMan.moving;
            }
        });
        waitFor(20, new Condition() {
            public boolean holds() {
                return !game.pacMan.moving;
            }
        });
    }

    /** Keeps the ghosts out of the game and waits until the player has stopped blinking. */
    static void withoutGhosts(final GameScene game) {
        game.ghostCount = 0;
        waitFor(10, new Condition() {
            public boolean holds() {
                return game.pacMan.remaining == 0;
            }
        });
    }

    /** The seconds that a time text of the form m:ss.t (minutes left out under one) shows. */
    static float seconds(String time) {
        int colon = time.indexOf(':');
        int minutes = colon == -1 ? 0 : Integer.parseInt(time.substring(0, colon));
        return minutes * 60 + Float.parseFloat(time.substring(colon + 1));
    }
}
