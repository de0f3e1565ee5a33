/*
 * Checks the game rules in two ways. It builds mazes directly and tests their shape and
 * connectivity. It also plays through the running app with AppHarness: after Start Game it
 * inspects the item grid, places a ghost and watches it move, and compares the shown play time
 * with the game's clock. The three app tests each start a fresh App and wait on the game thread
 * with polling conditions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameRulesTest {

    @Test
    public void mazeIsOddConnectedAndWalledIn() {
        for (int size = 4; size <= 12; size++) {
            // Requested sizes 4 to 12 test that an even request still yields an odd grid of at
            // least 5 and at least size - 1 rows.
            Maze maze = new Maze(8, 8, 0, 0, size, size);
            maze.addRandomWalls(0);
            assertEquals(1, maze.rows & 1);
            assertTrue(maze.rows >= 5 && maze.rows >= size - 1);
            int passages = 0;
            for (int r = 0; r < maze.rows; r++) {
                for (int c = 0; c < maze.cols; c++) {
                    boolean border = r == 0 || c == 0 || r == maze.rows - 1 || c == maze.cols - 1;
                    if (border) assertEquals(0, maze.cells[r][c]);
                    // Cells at odd row and odd column are always passages, and the border is all
                    // wall.
                    if ((r & 1) == 1 && (c & 1) == 1) assertEquals(1, maze.cells[r][c]);
                    if (maze.cells[r][c] == 1) passages++;
                }
            }
            // Every passage is reached from (1, 1).
            boolean[][] seen = new boolean[maze.rows][maze.cols];
            int[] queue = new int[maze.rows * maze.cols];
            int head = 0, tail = 0, reached = 0;
            // A cell is queued as row << 8 | col, which holds while cols stays under 256.
            queue[tail++] = 1 << 8 | 1;
            seen[1][1] = true;
            while (head < tail) {
                int r = queue[head] >> 8, c = queue[head++] & 255;
                reached++;
                int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
                for (int i = 0; i < 4; i++) {
                    int nr = r + steps[i][0], nc = c + steps[i][1];
                    if (maze.getCell(nr, nc) == 1 && !seen[nr][nc]) {
                        seen[nr][nc] = true;
                        queue[tail++] = nr << 8 | nc;
                    }
                }
            }
            // The breadth-first search from (1, 1) must reach every passage counted above, so the
            // maze has no cut-off part.
            assertEquals(passages, reached);
        }
    }

    @Test
    public void itemsFillThePassagesAndThePelletsAreCounted() {
        GameScene game = AppHarness.startGame(AppHarness.start());
        int w = game.maze.rows, h = game.maze.cols, pellets = 0, lives = 0, kills = 0;
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                Cell cell = game.cells[i][j];
                if (game.maze.cells[i][j] != 1) assertNull(cell);
                if (cell == null) continue;
                // Types 0 to 2 all count toward pelletCount; type 3 must appear exactly once and
                // type 4 not at all.
                if (cell.type <= 2) pellets++;
                if (cell.type == 3) lives++;
                if (cell.type == 4) kills++;
                if (cell.type == 0) assertEquals(50, cell.points);
                if (cell.type == 1) assertEquals(100, cell.points);
            }
        }
        assertNull(game.cells[game.pacCellX][game.pacCellY]);
        // The player's start cell and the cell one row past the ghost start stay free of items.
        assertNull(game.cells[game.ghostCellX + 1][game.ghostCellY]);
        assertEquals(2, game.cells[w - 2][h - 2].type);
        assertEquals(2, game.cells[1][1].type);
        assertEquals(pellets, game.pelletCount);
        assertEquals(1, lives);
        assertEquals(0, kills);
    }

    @Test
    public void ghostChasesThePlayerInLineAndNeverLeavesThePassages() {
        final GameScene game = AppHarness.startGame(AppHarness.start());
        AppHarness.withoutGhosts(game);
        // open finds a straight run of at least 2 tiles from the player. The ghost starts at its
        // far end, then should step toward the player onto the second-to-last tile.
        int[][] run = AppHarness.run(game, AppHarness.open(game, 2));
        final Monster ghost = game.ghosts[0];
        ghost.reset(0);
        ghost.moveTo(0, run[run.length - 1][0], run[run.length - 1][1]);
        // Setting game.ghostCount back to 1 after placing the ghost brings only this one ghost
        // back into play.
        ghost.moveTimer = game.maze.cellWidth;
        final int[] next = run[run.length - 2];
        game.ghostCount = 1;
        AppHarness.waitFor(2, new AppHarness.Condition() {
            public boolean holds() {
                return ghost.tileX == next[0] && ghost.tileY == next[1];
            }
        });
        // With the power on it only wanders, and only along passages.
        game.frightTimer = 100;
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            assertEquals(1, game.maze.getCell(ghost.tileX, ghost.tileY));
            SystemUtil.sleep(10);
        }
    }

    @Test
    public void timeTextShowsThePlayTimeInTenths() {
        final GameScene game = AppHarness.startGame(AppHarness.start());
        AppHarness.waitFor(3, new AppHarness.Condition() {
            public boolean holds() {
                // Waiting past 1.2 s makes sure the text shows a nonzero time with its tenths.
                return game.time > 1.2f;
            }
        });
        String time = game.timeText.text.toString();
        assertTrue(time, time.matches("(\\d+:)?\\d\\d\\.\\d"));
        // The text is read after game.time, so a 0.3 s tolerance covers the clock moving on
        // between the two reads.
        assertEquals(game.time, AppHarness.seconds(time), 0.3f);
    }
}
