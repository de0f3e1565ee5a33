/*
 * Checks the UI framework against the app's own resources. It reads settings from gsetting.txt and
 * checks the intro page's layout after pressing fire on the cover. It drives focus with key events
 * and opens a page with a pointer event, both pushed onto Application.eventQueue. It also ranks
 * scores in ScoreTable, reloads them from the record store and checks the colours of the drawn
 * score box.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrenix.minifc.miniawt.Application;
import com.dorrenix.volcanoisland.App;

import org.junit.Test;

public class FrameworkTest {

    @Test
    public void settingsReadTheValuesOfTheSettingsPage() {
        Settings settings = new Settings();
        settings.load("/gsetting.txt");
        assertEquals(0, settings.getInt("soundEffect", "selected"));
        assertEquals(1, settings.getInt("graphicsEngine", "selected"));
        // An unknown widget reads as 0 rather than failing.
        assertEquals(0, settings.getInt("noSuchWidget", "selected"));
        settings.release();
    }

    @Test
    public void layoutLinesBecomeScenesAndWidgets() {
        App app = AppHarness.start();
        AppHarness.press(javax.microedition.lcdui.Canvas.FIRE);
        AppHarness.waitForPage(app, "intro.txt");
        GuiScene gui = (GuiScene) app.page.getScene("sceneGUI");
        assertEquals(60, gui.backgroundColor);
        Widget story = gui.findWidget("txtGameStory");
        assertFalse(story.visible);
        assertTrue(story.text.toString().startsWith("Find your way through the maze. Eat every pellet, keep"));
        // A text without a height is as high as its wrapped lines.
        assertTrue(story.height > 3 * DesktopCanvas.lineHeight);
        assertEquals("gsetting.txt", gui.findWidget("btnSettings").link);
        assertEquals(0xFFFFFF, gui.findWidget("btnExit").color);
        assertNull(app.page.getScene("scene3D"));
    }

    @Test
    public void keysAndPointerReachTheActivePageThroughTheEventQueue() {
        final App app = AppHarness.start();
        AppHarness.press(javax.microedition.lcdui.Canvas.FIRE);
        AppHarness.waitForPage(app, "intro.txt");
        final Widget settings = AppHarness.widget(app.page, "sceneGUI", "btnSettings");
        // When the intro page opens, the start button holds the focus; state 1 is the focused
        // state.
        assertEquals(1, AppHarness.widget(app.page, "sceneGUI", "btnStartGame").state);
        Application.eventQueue.push(EventQueue.encode(1, 2, 1));
        // These two encoded key events should move the focus down to btnSettings.
        Application.eventQueue.push(EventQueue.encode(1, 2, 0));
        AppHarness.waitFor(5, new AppHarness.Condition() {
            public boolean holds() {
                return settings.state == 1;
            }
        });
        Widget scores = AppHarness.widget(app.page, "sceneGUI", "btnScores");
        // A pointer event packs x in the upper 16 bits and y in the lower; +2 puts the point just
        // inside the scores button.
        Application.eventQueue.push(EventQueue.encode(2, 0, (scores.x + 2) << 16 | (scores.y + 2)));
        AppHarness.waitForPage(app, "scoreboard.txt");
    }

    @Test
    public void scoreTableKeepsTheBestInOrderAndInTheRecordStore() {
        AppHarness.start();
        ScoreTable.init(3, true);
        // An empty table still reports 0 as no high score.
        assertFalse(ScoreTable.isHighScore(0));
        ScoreTable.addScore("ann", 300, null, null);
        ScoreTable.addScore("bob", 100, null, null);
        ScoreTable.addScore("cy", 200, null, null);
        // With 300, 200 and 100 in a table of 3, a score equal to the lowest does not qualify, but
        // 150 does.
        assertFalse(ScoreTable.isHighScore(100));
        assertTrue(ScoreTable.isHighScore(150));
        ScoreTable.addScore("dee", 250, "level", "1");
        // Read back from the store: bob was cut off.
        ScoreTable.init(3, true);
        Widget box = new Widget(keyValues("type:sprite, w:150, h:60"), null);
        ScoreTable.fillScoreBox(box, new String[] { "name" }, new String[] { "Player" }, 0xFFFFFF, 0x000078, 0x783C00, 0x3C0014, 0x14003C);
        assertTrue(ScoreTable.isHighScore(201));
        // After dee's 250 pushes bob out, the lowest kept score is 200, so 201 qualifies and 200
        // does not.
        assertFalse(ScoreTable.isHighScore(200));
        assertEquals(0x000078, rgb(box, 140, 2));
        // At x = 140 of the 150-wide box, the first line shows the first colour after 0xFFFFFF and
        // the second line shows the next one.
        assertEquals(0x783C00, rgb(box, 140, DesktopCanvas.lineHeight + 4));
    }

    private static KeyValueConfig keyValues(String line) {
        KeyValueConfig config = new KeyValueConfig();
        config.parse(TextBuffer.obtainFrom(line));
        return config;
    }

    private static int rgb(Widget box, int x, int y) {
        int[] rgb = new int[1];
        box.bitmap.image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off so only RGB is compared.
        return rgb[0] & 0xFFFFFF;
    }
}
