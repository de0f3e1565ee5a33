/*
 * Drives the game end to end through AppHarness. Each test starts the app and enters a game, often
 * removes the ghosts, then presses keys or edits the GameScene's cells, timers and counts
 * directly. It then polls with waitFor until the game shows the expected state. Within a test the
 * order matters: the maze run comes from AppHarness.open and run before items are planted or keys
 * pressed, and a ghost is placed and ghostCount set before waiting for the collision. Assertions
 * read HUD widget text, player and ghost fields, the app's score and the rendered back buffer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrenix.minifc.miniawt.Application;
import com.dorrenix.volcanoisland.App;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameTest {

    /**
     * Turns a widget's text buffer into a String so assertions can compare it with literals.
     */
    private static String text(Widget w) {
        return w.text.toString();
    }

    /** Holds once the player stands still on the tile. */
    private static AppHarness.Condition standsOn(final GameScene game, final int[] tile) {
        // waitFor checks this on each poll. It needs the tile and !moving together, so a test
        // waits for the walk to end rather than for a moment when the tile matches in mid-walk.
        return new AppHarness.Condition() {
            public boolean holds() {
                return !game.pacMan.moving && game.pacMan.tileX == tile[0] && game.pacMan.tileY == tile[1];
            }
        };
    }

    @Test
    public void startGameBuildsLevelOneWithItsHud() {
        // startGame returns the scene with level one built. The HUD starts as level "L1", "X2"
        // spare lives and an empty score text, not "0".
        final GameScene game = AppHarness.startGame(AppHarness.start());
        assertEquals("L1", text(game.guiScene.findWidget("txtLevel")));
        assertEquals("X2", text(game.livesText));
        assertEquals("", text(game.scoreText));
        // The time text must change within three seconds, which shows that the play clock runs.
        final String time = text(game.timeText);
        AppHarness.waitFor(3, new AppHarness.Condition() {
            public boolean holds() {
                return !text(game.timeText).equals(time);
            }
        });
        // The software renderer draws the maze, in the colour of its texture, over the background,
        // once the camera's fly-in has brought it into view.
        AppHarness.waitFor(5, new AppHarness.Condition() {
            public boolean holds() {
                // Copies the whole back buffer on each poll and counts the pixels whose RGB, with
                // alpha masked off, equals the maze colour. More than a tenth of the screen must
                // match: for example, a 240 by 320 screen needs over 7680 such pixels.
                int[] screen = new int[DesktopCanvas.screenWidth * DesktopCanvas.screenHeight];
                Application.desktop.backBuffer.image.getRGB(screen, 0, DesktopCanvas.screenWidth, 0, 0, DesktopCanvas.screenWidth, DesktopCanvas.screenHeight);
                int maze = 0;
                for (int i = 0; i < screen.length; i++) {
                    if ((screen[i] & 0xFFFFFF) == 0xA08050) maze++;
                }
                return maze > screen.length / 10;
            }
        });
    }

    @Test
    public void directionKeysWalkThePlayerAlongPassagesUpToAWall() {
        GameScene game = AppHarness.startGame(AppHarness.start());
        // With no ghosts in play, no collision can cut the walk short.
        AppHarness.withoutGhosts(game);
        // open gives a direction index d. run lists the tiles met when walking that way, and its
        // last entry is where the walk stops.
        int d = AppHarness.open(game, 1);
        int[][] run = AppHarness.run(game, d);
        AppHarness.walk(game, d);
        assertEquals(run[run.length - 1][0], game.pacMan.tileX);
        assertEquals(run[run.length - 1][1], game.pacMan.tileY);
        // The way on is a wall: the key does nothing.
        AppHarness.press(AppHarness.KEYS[d]);
        // The sleep is long enough for a step to show, yet the tile must stay the same.
        SystemUtil.sleep(800);
        assertEquals(run[run.length - 1][0], game.pacMan.tileX);
        assertEquals(run[run.length - 1][1], game.pacMan.tileY);
        // The keypad digit of the opposite direction walks back.
        int back = d ^ 1;
        int[][] way = AppHarness.run(game, back);
        // Flipping the low bit of a direction index gives the opposite direction: 0 pairs with 1
        // and 2 with 3, matching the KEY_NUM2/KEY_NUM8 and KEY_NUM4/KEY_NUM6 pairs in this array.
        // The digit keys are used here so that both key sets are exercised.
        AppHarness.press(new int[] { Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM4, Canvas.KEY_NUM6 }[back]);
        AppHarness.waitFor(20, standsOn(game, way[way.length - 1]));
    }

    @Test
    public void pelletsVanishAndScoreTheirPointsWithAPopup() {
        final GameScene game = AppHarness.startGame(AppHarness.start());
        AppHarness.withoutGhosts(game);
        int d = AppHarness.open(game, 1);
        int[][] run = AppHarness.run(game, d);
        // The first cell of the run is read without a null check, so the run must start on an
        // item. It is forced to a pellet (type 0) worth 50, so the walk scores and raises a popup.
        final Cell first = game.cells[run[0][0]][run[0][1]];
        first.type = 0;
        first.points = 50;
        // The expected score is the sum of points over the non-null cells of the run. It is taken
        // before the walk, because eaten cells become null.
        int points = 0;
        for (int i = 0; i < run.length; i++) {
            Cell cell = game.cells[run[i][0]][run[i][1]];
            if (cell != null) points += cell.points;
        }
        AppHarness.press(AppHarness.KEYS[d]);
        // Either of the two popups may carry the first score.
        AppHarness.waitFor(5, new AppHarness.Condition() {
            public boolean holds() {
                return game.popups[0].popupLayer.enabled || game.popups[1].popupLayer.enabled;
            }
        });
        AppHarness.waitFor(20, standsOn(game, run[run.length - 1]));
        // Eating switches the pellet's model off and nulls every cell of the run.
        assertFalse(first.model.active);
        for (int i = 0; i < run.length; i++) {
            assertNull(game.cells[run[i][0]][run[i][1]]);
        }
        // The HUD shows the score as plain digits, so a run worth 70 shows "70".
        assertEquals(points, game.app.score);
        assertEquals(Integer.toString(points), text(game.scoreText));
    }

    /**
     * Makes the first item of a walkable run one of the type, worth 50 as a pellet and nothing
     * else, takes the other items off the run and returns its direction.
     */
    private static int item(GameScene game, int type) {
        int d = AppHarness.open(game, 1);
        int[][] run = AppHarness.run(game, d);
        Cell cell = game.cells[run[0][0]][run[0][1]];
        cell.type = type;
        // Only a pellet carries points here, so the score after eating any other type comes from
        // its effect alone, such as 500 for each ghost.
        cell.points = type == 0 ? 50 : 0;
        // Starting at 1 keeps the planted item and removes the rest, so no other pellet adds to
        // the score.
        for (int i = 1; i < run.length; i++) {
            game.cells[run[i][0]][run[i][1]] = null;
        }
        return d;
    }

    private static void eat(GameScene game, int type) {
        // Walks the item's run to its end, eating the planted item on the first tile.
        AppHarness.walk(game, item(game, type));
    }

    @Test
    public void magicPowerTintsThePlayerAndLetsHimEatAGhost() {
        final GameScene game = AppHarness.startGame(AppHarness.start());
        AppHarness.withoutGhosts(game);
        // Type 2 raises the "MAGIC POWER!" flash and starts frightTimer.
        eat(game, 2);
        assertEquals("MAGIC POWER!", text(game.flashText));
        assertEquals(5, game.pacMan.spriteNode.shading);
        assertTrue(game.frightTimer > 0);
        // Long enough for the ghost to come.
        game.frightTimer = 30;
        final Monster ghost = game.ghosts[0];
        // Puts ghost 0 on the player's tile and sets ghostCount to 1 while frightTimer still runs.
        // The hit then adds 500 to the score and leaves lives at 2.
        ghost.moveTo(0, game.pacMan.tileX, game.pacMan.tileY);
        game.ghostCount = 1;
        AppHarness.waitFor(2, new AppHarness.Condition() {
            public boolean holds() {
                return ghost.walking;
            }
        });
        assertEquals(500, game.app.score);
        assertEquals(2, game.pacMan.lives);
    }

    @Test
    public void extraLifeAddsALife() {
        GameScene game = AppHarness.startGame(AppHarness.start());
        AppHarness.withoutGhosts(game);
        // Type 3 raises lives from 2 to 3, and the HUD shows "X3".
        eat(game, 3);
        assertEquals("NEW LIFE!", text(game.flashText));
        assertEquals(3, game.pacMan.lives);
        assertEquals("X3", text(game.livesText));
    }

    @Test
    public void magicKillKillsTheGhostsForFiveHundredEach() {
        GameScene game = AppHarness.startGame(AppHarness.start());
        // ghostCount is read before withoutGhosts and written back after it, so the kill counts
        // that many ghosts. With 4 ghosts, for example, the score is 2000.
        int ghosts = game.ghostCount;
        AppHarness.withoutGhosts(game);
        game.ghostCount = ghosts;
        eat(game, 4);
        assertEquals("MAGIC KILL!", text(game.flashText));
        assertEquals(500 * ghosts, game.app.score);
    }

    @Test
    public void ghostsAppearAtTheTombAndTouchingOneCostsALife() {
        final GameScene game = AppHarness.startGame(AppHarness.start());
        final Monster ghost = game.ghosts[0];
        // Ghost 0's body must be enabled within fifteen seconds of the start.
        AppHarness.waitFor(15, new AppHarness.Condition() {
            public boolean holds() {
                return ghost.body.enabled;
            }
        });
        // It comes in at the tomb; it may have taken a first step toward the next cell.
        Vector3 tomb = new Vector3();
        Vector3 at = new Vector3();
        game.maze.cellPosition(tomb, game.ghostCellX, game.ghostCellY);
        ghost.body.transform.getTranslation(at);
        // A tolerance of 2 on x and z allows for that first step; y is not checked.
        assertEquals(tomb.x, at.x, 2);
        assertEquals(tomb.z, at.z, 2);
        AppHarness.waitFor(10, new AppHarness.Condition() {
            public boolean holds() {
                // Waits until neither the player nor ghost 0 has any remaining distance before
                // moving the ghost onto the player's tile.
                return game.pacMan.remaining == 0 && ghost.remaining == 0;
            }
        });
        // Sets ghostCount to 1, as the other tests do when they place ghost 0 by hand.
        game.ghostCount = 1;
        final int lives = game.pacMan.lives;
        ghost.moveTo(0, game.pacMan.tileX, game.pacMan.tileY);
        AppHarness.waitFor(5, new AppHarness.Condition() {
            public boolean holds() {
                return game.pacMan.lives == lives - 1;
            }
        });
        // He rises away, vanishes and drops back in on his tile.
        final float rest = game.pacMan.body.y;
        // The player's rise is measured by the transform's m13 against body.y taken just after the
        // hit. It must exceed that value by more than 10.
        AppHarness.waitFor(5, new AppHarness.Condition() {
            public boolean holds() {
                return game.pacMan.body.transform.m13 > rest + 10;
            }
        });
        AppHarness.waitFor(10, new AppHarness.Condition() {
            public boolean holds() {
                // The player counts as back once his body is enabled again and turning is set.
                return game.pacMan.body.enabled && game.pacMan.turning;
            }
        });
        assertEquals("X" + (lives - 1), text(game.livesText));
    }

    @Test
    public void losingTheLastLifeEndsTheGameOnTheIntroPage() {
        final App app = AppHarness.start();
        final GameScene game = AppHarness.startGame(app);
        AppHarness.withoutGhosts(game);
        // With no lives left, the next hit shows "Game Over" instead of taking a life.
        game.pacMan.lives = 0;
        app.score = 700;
        game.ghosts[0].moveTo(0, game.pacMan.tileX, game.pacMan.tileY);
        game.ghostCount = 1;
        AppHarness.waitFor(5, new AppHarness.Condition() {
            public boolean holds() {
                return "Game Over".equals(text(game.messageText));
            }
        });
        assertTrue(game.ended);
        // Ending the game goes back to the intro page and hides the game scene.
        AppHarness.waitForPage(app, "intro.txt");
        assertFalse(game.visible);
        // The points of the lost game stay for the score table.
        assertEquals(700, app.score);
    }

    @Test
    public void clearingTheLevelCountsTheBonusAndEndsTheTrial() {
        final App app = AppHarness.start();
        final GameScene game = AppHarness.startGame(app);
        AppHarness.withoutGhosts(game);
        // With pelletCount at 1, eating the planted pellet clears the level.
        game.pelletCount = 1;
        app.score = 5000;
        AppHarness.press(AppHarness.KEYS[item(game, 0)]);
        AppHarness.waitFor(10, new AppHarness.Condition() {
            public boolean holds() {
                return "Level Cleared".equals(text(game.messageText));
            }
        });
        // Play time stops at the clear; the time text shows it as m:ss.t.
        int score = app.score;
        // Reads the time text as seconds and scales it by 256. For example, "0:05.0" gives 1280
        // units.
        int played = (int) (AppHarness.seconds(text(game.timeText)) * 256);
        AppHarness.waitFor(5, new AppHarness.Condition() {
            public boolean holds() {
                return text(game.messageText).startsWith("Counting:");
            }
        });
        AppHarness.waitFor(15, new AppHarness.Condition() {
            public boolean holds() {
                return text(game.messageText).startsWith("Score: ");
            }
        });
        // app.score reads 0 once the counted result is on show.
        assertEquals(0, app.score);
        // The score is counted over, then every full 1000 units of play time (256 a second) cost 100.
        int counted = Integer.parseInt(text(game.messageText).substring(7));
        // substring(7) drops "Score: ". The check allows 100 either way: a score of 5050 (5000
        // plus the pellet) with 1280 units costs 100, so counted must lie between 4850 and 5050.
        assertTrue(counted + " of " + score, Math.abs(score - 100 * (played / 1000) - counted) <= 100);
        AppHarness.waitFor(5, new AppHarness.Condition() {
            public boolean holds() {
                return game.msgScene.visible;
            }
        });
        assertTrue(text(game.msgScene.findWidget("txtMessageText")).startsWith("Thank you for trying"));
        // Two FIRE presses lead from the message back to the intro page, where app.score holds the
        // counted value.
        AppHarness.press(Canvas.FIRE);
        AppHarness.press(Canvas.FIRE);
        AppHarness.waitForPage(app, "intro.txt");
        assertEquals(counted, app.score);
    }

    @Test
    public void quitAsksFirstAndNoGoesOnPlaying() {
        final App app = AppHarness.start();
        final GameScene game = AppHarness.startGame(app);
        AppHarness.withoutGhosts(game);
        // Key code -7 brings up the quit prompt, as the next wait shows.
        AppHarness.press(-7);
        AppHarness.waitFor(2, new AppHarness.Condition() {
            public boolean holds() {
                return game.msgScene.visible;
            }
        });
        assertEquals("Quit the Game?", text(game.msgScene.findWidget("txtMessageText")));
        // game.time must not advance while the prompt is up, so play is paused.
        float time = game.time;
        SystemUtil.sleep(300);
        assertEquals(time, game.time, 0);
        // Two DOWN presses and FIRE choose the answer that resumes play. Later, one DOWN and FIRE
        // chooses the answer that quits.
        AppHarness.press(Canvas.DOWN);
        AppHarness.press(Canvas.DOWN);
        AppHarness.press(Canvas.FIRE);
        AppHarness.waitFor(2, new AppHarness.Condition() {
            public boolean holds() {
                return !game.msgScene.visible;
            }
        });
        SystemUtil.sleep(300);
        assertTrue(game.time > time);
        AppHarness.press(-7);
        AppHarness.press(Canvas.DOWN);
        AppHarness.press(Canvas.FIRE);
        AppHarness.waitForPage(app, "intro.txt");
    }

    @Test
    public void settingsCarryOverIntoTheGame() {
        final App app = AppHarness.start();
        AppHarness.press(Canvas.FIRE);
        AppHarness.waitForPage(app, "intro.txt");
        AppHarness.click(app, "btnSettings");
        AppHarness.waitForPage(app, "gsetting.txt");
        // Maze effect: still; graphics engine: M3G.
        for (int i = 0; i < 3; i++) AppHarness.press(Canvas.DOWN);
        // Pressed from the top of the settings page: FIRE on the fourth row, then DOWN and FIRE on
        // the fifth.
        AppHarness.press(Canvas.FIRE);
        AppHarness.press(Canvas.DOWN);
        AppHarness.press(Canvas.FIRE);
        AppHarness.click(app, "btnBack");
        AppHarness.waitForPage(app, "intro.txt");
        AppHarness.click(app, "btnStartGame");
        // app.canvas is the GameScene the game runs in. The wait ends at state 1, with the
        // player's body enabled and not turning.
        final GameScene game = app.canvas;
        AppHarness.waitFor(20, new AppHarness.Condition() {
            public boolean holds() {
                return game.state == 1 && game.pacMan.body.enabled && !game.pacMan.turning;
            }
        });
        // Choosing M3G gives the 3D scene a SceneRenderer.
        assertTrue(game.scene3D.renderer instanceof SceneRenderer);
        AppHarness.withoutGhosts(game);
        // Without the floating effect the camera looks exactly 13 above the player.
        Vector3 at = new Vector3();
        // Checked ten times, 50 ms apart, so any bobbing of the camera target would show.
        for (int i = 0; i < 10; i++) {
            game.pacMan.body.transform.getTranslation(at);
            assertEquals(at.y + 13, game.camera.target.y, 0.001f);
            SystemUtil.sleep(50);
        }
    }

    @Test
    public void aSecondGameStartsAfresh() {
        final App app = AppHarness.start();
        final GameScene game = AppHarness.startGame(app);
        AppHarness.withoutGhosts(game);
        // Eats one pellet so that the first game leaves a nonzero score.
        eat(game, 0);
        PlayerController first = game.pacMan;
        // Key -7, then FIRE twice, quits to the intro.
        AppHarness.press(-7);
        AppHarness.press(Canvas.FIRE);
        AppHarness.press(Canvas.FIRE);
        AppHarness.waitForPage(app, "intro.txt");
        assertTrue(app.score > 0);
        AppHarness.click(app, "btnStartGame");
        AppHarness.waitFor(20, new AppHarness.Condition() {
            public boolean holds() {
                return game.state == 1 && game.pacMan != null;
            }
        });
        // A new PlayerController, with score, level, lives and HUD reset, shows that nothing is
        // carried over from the first game.
        assertNotSame(first, game.pacMan);
        assertEquals(0, app.score);
        assertEquals(0, app.level);
        assertEquals(2, game.pacMan.lives);
        assertEquals("", text(game.scoreText));
        assertEquals("L1", text(game.guiScene.findWidget("txtLevel")));
        // The second game runs: its play time counts.
        AppHarness.waitFor(3, new AppHarness.Condition() {
            public boolean holds() {
                return game.time > 0;
            }
        });
    }
}
