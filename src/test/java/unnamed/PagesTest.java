package unnamed;

import static org.junit.Assert.assertEquals;

import com.dorrenix.volcanoisland.App;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PagesTest {

    @Test
    public void coverShowsTheTrialVersionAndLeadsToTheIntro() {
        App app = AppHarness.start();
        assertEquals("Version 1.0 (Trial Version)", AppHarness.widget(app.page, "sceneGUI", "txtVerion").text.toString());
        AppHarness.press(Canvas.FIRE);
        AppHarness.waitForPage(app, "intro.txt");
    }
}
