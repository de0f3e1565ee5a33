/*
 * Drives the menu pages through AppHarness: the cover, intro animation, settings, scoreboard
 * drawing, story scroll, name entry with the record store, exit and start game. Most tests reach
 * the intro first, then click a named button and wait for the page file to load before they
 * inspect widgets, pixels, records or the active display.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorrenix.minifc.miniawt.Application;
import com.dorrenix.volcanoisland.App;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PagesTest {

    /**
     * Presses FIRE on the cover to reach the intro page, where most tests start.
     */
    private static App intro() {
        App app = AppHarness.start();
        AppHarness.press(Canvas.FIRE);
        AppHarness.waitForPage(app, "intro.txt");
        return app;
    }

    @Test
    public void coverShowsTheTrialVersionAndLeadsToTheIntro() {
        App app = AppHarness.start();
        assertEquals("Version 1.0 (Trial Version)", AppHarness.widget(app.page, "sceneGUI", "txtVerion").text.toString());
        AppHarness.press(Canvas.FIRE);
        AppHarness.waitForPage(app, "intro.txt");
    }

    @Test
    public void introSwaysTitleButtonAndFigureAndScrollsTheStory() {
        App app = intro();
        Widget title = AppHarness.widget(app.page, "sceneGUI", "sptTitle");
        Widget start = AppHarness.widget(app.page, "sceneGUI", "btnStartGame");
        Widget figure = AppHarness.widget(app.page, "sceneGUI", "sptSuperMazeMan");
        Widget story = AppHarness.widget(app.page, "sceneGUI", "txtGameStory");
        // Takes positions, then compares them after 400 ms. The title, button and figure only need
        // to have moved, while the story must have scrolled up.
        int titleX = title.x, startY = start.y, figureX = figure.x, storyY = story.y;
        SystemUtil.sleep(400);
        assertNotEquals(titleX, title.x);
        assertNotEquals(startY, start.y);
        assertNotEquals(figureX, figure.x);
        assertTrue(story.y < storyY);
    }

    @Test
    public void settingsOptionsChangeWithTheKeysAndAreApplied() {
        App app = intro();
        AppHarness.click(app, "btnSettings");
        AppHarness.waitForPage(app, "gsetting.txt");
        // FIRE is pressed on the second row, then on the fourth and on the fifth, as in GameTest's
        // settings test. The three values checked below are what those choices leave.
        AppHarness.press(Canvas.DOWN);
        AppHarness.press(Canvas.FIRE);
        AppHarness.press(Canvas.DOWN);
        AppHarness.press(Canvas.DOWN);
        AppHarness.press(Canvas.FIRE);
        AppHarness.press(Canvas.DOWN);
        AppHarness.press(Canvas.FIRE);
        assertEquals(1, GuiValues.getInt("soundEffect", "selected"));
        assertFalse(app.mazeFloating);
        assertEquals(1, app.graphicsEngineType);
    }

    @Test
    public void scoreboardDrawsTheTableFromTheRecordStore() {
        App app = intro();
        AppHarness.click(app, "btnScores");
        AppHarness.waitForPage(app, "scoreboard.txt");
        Widget box = AppHarness.widget(app.page, "sceneGUI", "sptScoreBox");
        // The first score row starts one text line plus 2 pixels down the box.
        int rowY = DesktopCanvas.lineHeight + 2;
        // The box bitmap must hold this colour at (80,2), which shows that the table was drawn.
        assertEquals(0x000078, rgb(box, 80, 2));
        assertTrue("empty first row", plainRow(box, rowY));
        // A score written straight to the store must show once the page is opened again, so the
        // first row is no longer plain.
        ScoreTable.addScore("Zed", 4321, null, null);
        AppHarness.press(Canvas.FIRE);
        AppHarness.waitForPage(app, "intro.txt");
        AppHarness.click(app, "btnScores");
        AppHarness.waitForPage(app, "scoreboard.txt");
        assertFalse("score in the first row", plainRow(AppHarness.widget(app.page, "sceneGUI", "sptScoreBox"), rowY));
    }

    private static int rgb(Widget box, int x, int y) {
        int[] rgb = new int[1];
        box.bitmap.image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * True only when every pixel across the box width, from y+1 to y+lineHeight-1, has the fill
     * colour. Any text pixel makes it false, and the row's top line is not checked.
     */
    private static boolean plainRow(Widget box, int y) {
        for (int x = 0; x < box.width; x++) {
            for (int dy = 1; dy < DesktopCanvas.lineHeight; dy++) {
                if (rgb(box, x, y + dy) != 0x783C00) return false;
            }
        }
        return true;
    }

    @Test
    public void storyPromptScrollsUpAndWrapsAround() {
        App app = intro();
        AppHarness.click(app, "btnStory");
        AppHarness.waitForPage(app, "background.txt");
        final Scene prompt = app.page.getScene("scenePrompt");
        // originY must first drop more than 20 below its start value and later exceed it, which
        // can only happen if the scroll wraps around.
        final int start = prompt.originY;
        AppHarness.waitFor(10, new AppHarness.Condition() {
            public boolean holds() {
                return prompt.originY < start - 20;
            }
        });
        AppHarness.waitFor(15, new AppHarness.Condition() {
            public boolean holds() {
                return prompt.originY > start;
            }
        });
    }

    @Test
    public void nameEntryStoresAHighScoreOnOkAndNothingOnCancel() throws Exception {
        App app = intro();
        AppHarness.click(app, "btnEnterScoreBoard");
        AppHarness.waitForPage(app, "scoreboard.txt");
        // With no score, the button goes straight to the scoreboard and stores nothing.
        assertEquals(0, records());

        AppHarness.press(Canvas.FIRE);
        AppHarness.waitForPage(app, "intro.txt");
        // A nonzero score makes the same button ask for a name in a TextBox first.
        app.score = 1234;
        AppHarness.click(app, "btnEnterScoreBoard");
        waitForTextBox(app);
        // answer fills in the name and confirms with true, or cancels with false.
        AppHarness.answer(app, "Tess", true);
        AppHarness.waitForPage(app, "scoreboard.txt");
        // After OK, the display shows the desktop canvas again.
        assertSame(Application.desktop, Display.getDisplay(app).getCurrent());
        assertEquals(1, records());
        RecordStore store = RecordStore.openRecordStore("scores", false);
        // Reads the first record as text. It must contain "name:Tess" and "score:1234".
        String record = new String(store.getRecord(store.enumerateRecords(null, null, false).nextRecordId()));
        store.closeRecordStore();
        assertTrue(record, record.indexOf("name:Tess") != -1 && record.indexOf("score:1234") != -1);

        AppHarness.press(Canvas.FIRE);
        AppHarness.waitForPage(app, "intro.txt");
        AppHarness.click(app, "btnEnterScoreBoard");
        waitForTextBox(app);
        // Cancel still leads to the scoreboard but adds no record.
        AppHarness.answer(app, "Nobody", false);
        AppHarness.waitForPage(app, "scoreboard.txt");
        assertEquals(1, records());
    }

    private static void waitForTextBox(final App app) {
        AppHarness.waitFor(5, new AppHarness.Condition() {
            public boolean holds() {
                return Display.getDisplay(app).getCurrent() instanceof TextBox;
            }
        });
    }

    private static int records() throws Exception {
        // Opens the store with create set to true, so the count also works before any score has
        // been stored.
        RecordStore store = RecordStore.openRecordStore("scores", true);
        int n = store.getNumRecords();
        store.closeRecordStore();
        return n;
    }

    @Test
    public void exitEndsTheMidlet() {
        App app = intro();
        AppHarness.click(app, "btnExit");
        AppHarness.waitFor(5, new AppHarness.Condition() {
            public boolean holds() {
                // Exit ends the app, and Application.instance becomes null.
                return Application.instance == null;
            }
        });
    }

    @Test
    public void startGameHandsOverToTheGameCanvas() {
        App app = intro();
        AppHarness.click(app, "btnStartGame");
        AppHarness.waitFor(20, new AppHarness.Condition() {
            public boolean holds() {
                // Waits for the app's canvas to reach state 1, then checks that it is visible and
                // active and that the page is hidden.
                return Application.instance instanceof App && ((App) Application.instance).canvas.state == 1;
            }
        });
        assertTrue(app.canvas.visible);
        assertFalse(app.page.visible);
        assertSame(app.canvas, Application.desktop.active);
    }
}
