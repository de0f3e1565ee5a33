/*
 * Runs one level of a maze game, from loading the maze, actors, widgets and sounds to the final
 * score hand-off to the app. startLevel builds everything once, rebuilds only the maze on later
 * levels, and then sets state to 1 and ready to true; until ready is set, update, paint,
 * afterPaint and onTimer do nothing. The state field drives the round: 1 while playing, 2 after
 * levelCleared, 3 while counting the bonus, and 4 when the final score is shown. afterPaint counts
 * messageTimer down, and its expiry moves state 2 into counting and state 4 (or an ended game)
 * into endGame. The GUI widgets and the dialog scene are found by name after load, so they must
 * exist in the loaded layout.
 */
package unnamed;

import com.dorrenix.minifc.miniawt.Application;
import com.dorrenix.minifc.miniawt.ViewContainer;
import com.dorrenix.volcanoisland.App;

import javax.microedition.lcdui.Graphics;

public final class GameScene
    extends ViewContainer
    implements Desktop
{
    /**
     * Owning application; supplies score, lives-related exit codes, level number and engine
     * settings shared across levels.
     */
    public App app;

    /**
     * Gate for every per-frame entry point; it is cleared in dispose and set only at the very end
     * of startLevel, after all fields used by update and paint exist.
     */
    private boolean ready;

    /**
     * Round phase: 0 while loading, 1 playing, 2 level cleared, 3 counting bonus, 4 showing final
     * score.
     */
    public int state;

    /**
     * Seconds since showFlash; values of 1.8 or more stop the blink, and 10000 is used as "idle".
     */
    private float flashTimer;

    /**
     * Key bits seen on the previous processKeys call, used to detect releases.
     */
    private int prevKeys;


    /**
     * Scratch vector reused by paint so no object is allocated per frame.
     */
    private Vector3 tmpVector = new Vector3();

    /**
     * Scratch matrix for the tomb's shake rotation in update.
     */
    private Matrix4 force = new Matrix4();

    /**
     * Shared text scratch buffer; it is obtained once in startLevel and released in dispose.
     */
    private TextBuffer textBuf;


    /**
     * The scene registers itself as its own handler.
     */
    public GameScene(App app)
    {
        this.app = app;
        handler = this;
    }

    /**
     * Drops references to actors, scenes and widgets so a following startLevel sees scene3D as
     * null and runs the full first-time setup again.
     */
    public final void dispose()
    {
        this.ready = false;

        this.pacMan = null;
        this.ghosts = null;
        this.textBuf.free();

        this.scene3D = null;
        this.msgScene = null;

        this.guiScene = null;
        this.flashText = null;
        this.messageText = null;
        this.scoreText = null;
        this.livesText = null;
        this.timeText = null;
        this.dollarText = null;
        this.tomb = null;

        super.dispose();
    }

    public final boolean isOpaque()
    {
        return true;
    }

    /**
     * A zero score shows as empty text rather than "0".
     */
    public final void updateScoreText()
    {
        TextBuffer r = this.scoreText.text;
        if (this.app.score != 0) {
            r.setInt(this.app.score);
        } else {
            r.setString("");
        }
    }

    /**
     * Builds "X" followed by the life count, via textBuf so no String is allocated.
     */
    public final void updateLivesText()
    {
        TextBuffer r = this.livesText.text;
        r.setString("X");
        this.textBuf.setInt(this.pacMan.lives);
        r.append(this.textBuf);
    }

    /**
     * timeLeft is fixed point with 8 fraction bits (1/256 s). Example: 15744 gives secs 61 and
     * remainder 128, so mins 1, secs 1, tenths 128*10>>8 = 5, shown as "1:01.5". Minutes are
     * omitted when zero and seconds are zero-padded.
     */
    private void updateTimeText()
    {
        TextBuffer r = this.timeText.text;
        if (this.timeLeft != 0)
        {
            int secs = this.timeLeft >> 8;
            int mins = secs / 60;
            int fsec = (this.timeLeft - (this.timeLeft >> 8 << 8)) * 10 >> 8;
            secs -= mins * 60;

            r.setLength(0);

            if (mins != 0) {
                this.textBuf.setInt(mins);
                r.append(this.textBuf);
                r.append(":");
            }

            if (secs < 10) r.append("0");
            this.textBuf.setInt(secs);
            r.append(this.textBuf);

            r.append(".");
            this.textBuf.setInt(fsec);
            r.append(this.textBuf);
        } else {
            r.setString("");
        }
    }

    /**
     * Per-frame logic; input and music resume run only in state 1, while ghosts, tomb, player,
     * cells, popups and camera keep animating in every state.
     */
    public final void update(float dt)
    {
        if (!this.ready) return;

        if (this.state == 1) {
            this.processKeys();  // input events
            this.resumeMusic();  // resume music after a pause
        }

        for (int i = 0; i < this.ghostCount; ++i) {
            this.ghosts[i].update(dt);
        }

        // Shading 5 marks the tomb flash started by onTimer: the tint fades by a gray step each
        // frame and its brightness drives the wobble amplitude.
        SpriteNode m = this.tomb.material;
        if (m.shading == 5) {
            // At least 1 so the fade always finishes. Example: dt 0.016 gives 3, subtracted from
            // each channel.
            int g = (int) (dt * 200);
            if (g < 1) g = 1;
            g = ColorUtil.rgb(g,g,g);
            m.color = ColorUtil.subtract(m.color, g);
            int d = ColorUtil.brightness(m.color);
            this.force.setRotationZ(MathUtil.sin(this.time * 15) * d * 0.003f);
            this.tomb.transform.setRotationScale(this.force);

            // Once nearly dark, the tomb returns to normal shading and loses its rotation.
            if (d < 10) {
                m.shading = 1;
                this.tomb.transform.setIdentity();
            }
        }

        this.pacMan.updateMovement(dt);

        Cell cell;
        // Only cells that are still active and of type 2 or higher animate; empty grid slots are
        // null.
        for (int x = this.maze.rows - 1; x >= 0; --x) {
            for (int z = this.maze.cols - 1; z >= 0; --z) {
                cell = this.cells[x][z];
                if (cell != null && cell.model.active && cell.type >= 2) cell.animate();
            }
        }

        ScorePopupManager p;
        for (int i = 0; i < 6; ++i) {
            p = this.popups[i];
            if (p.popupLayer.enabled) p.update(dt);
        }

        if (this.state == 3) countBonus(dt); // Counting ...
        updateCamera(dt); // Camera controlling, fly into scene
    
        // Blinks the flash text for 1.8 seconds (visible while the sine is above -0.3), then parks
        // the timer at 10000 so this block is skipped.
        if (this.flashTimer < 1.8f)
        {
            this.flashText.visible =
                (MathUtil.sin(this.time * 20) > -0.3f);

            this.flashTimer += dt;
            if (this.flashTimer >= 1.8f)
            {
                this.flashTimer = 10000.0f;
                this.flashText.visible = false;
            }
        }
    }

    /**
     * Bonus phase, stepped every 0.1 s. First up to 1000 points per step move from app.score into
     * levelScore. Once app.score is empty, the "-$$$" animation starts and timeLeft drains in
     * chunks of up to 1000 (about 3.9 s). Each chunk costs ((m>>3)/100)*100 points, e.g. m 1000
     * gives 125, rounded down to 100. When timeLeft is used up, or levelScore hits 0, state
     * becomes 4.
     */
    private void countBonus(float dt)
    {
        if (this.timeLeft > 0)
        {
            bonusTimer += dt;
            if (bonusTimer > 0.1f) {
                if (app.score > 0){
                    int m = Math.min(1000, app.score);
                    app.score -= m;
                    this.levelScore += m;
                    this.updateScoreText();
                    if (app.score <= 0) startDollarFly(false);
                } else {
                    int m = Math.min(1000, this.timeLeft);
                    this.timeLeft -= m;
                    this.levelScore -= ((m >> 3)/100)*100;
                    if (levelScore <= 0) this.levelScore = 0;
                    // If levelScore has reached zero, timeLeft is zeroed so the next call takes
                    // the finishing branch.
                    if (levelScore <= 0) this.timeLeft = 0;
                    updateTimeText();
                }

                textBuf.setInt(this.levelScore);
                // Builds "Counting:" plus the running levelScore in the reused buffer.
                textBuf.insert("Counting:", 0);
                this.showMessage(textBuf);

                this.bonusTimer = 0;
            }

            // The dollar widget moves each frame and jumps back to its start once within threshold
            // of the target, so it repeats the flight for as long as counting lasts.
            this.dollarText.x += dx * dt;
            this.dollarText.y += dy * dt;

            if (Math.abs(dollarText.x - targetX) < threshold &&
                Math.abs(dollarText.y - targetY) < threshold)
            {
                dollarText.x = startX;
                dollarText.y = startY;
            }
        }
        else
        {
            this.state = 4;
            this.dollarText.visible = false;
            this.getSound("tick").stop();
            textBuf.setInt(this.levelScore);
            textBuf.insert("Score: ", 0);
            this.showMessage(textBuf);
            // Two seconds later afterPaint sees state 4 and calls endGame.
            this.messageTimer = 2f;
        }
    }

    /**
     * Sets up the looping dollar flight: true flies from the score to the message centre, false
     * flies from the message to the time display.
     */
    private void startDollarFly(boolean add)
    {
        if (add) {
            dollarText.setText("+$$$");
            startX = scoreText.x;
            startY = scoreText.y;
            targetX = messageText.x + (messageText.width >> 1);
            targetY = messageText.y;
        } else {
            dollarText.setText("-$$$");
            startX = messageText.x + (messageText.width >> 1);
            startY = messageText.y;
            targetX = timeText.x;
            targetY = timeText.y;
        }
        // Doubling the distance makes one trip take about half a second. Example: start 100 and
        // target 300 give dx 400 units per second.
        dx = (targetX - startX) << 1;
        dy = (targetY - startY) << 1;
        dollarText.x = startX;
        dollarText.y = startY;
        // Arrival tolerance of 20 scaled pixels.
        threshold = DesktopCanvas.scale(20);
    }

    private boolean showFps;

    /**
     * Draws the scrolling background before the widgets. The player position, assumed within
     * -size..size, maps linearly onto the image's overhang past the screen. Example: size 20, x 0,
     * rangeX 100 gives x 50, i.e. centred. y is shifted by -rangeY.
     */
    public final void paint()
    {
        if (this.ready)
        {
            Graphics g = getGraphics();

            tmpVector.set(this.camera.target);
            // The translation is read into the scratch vector, which holds the player position
            // used below.
            this.pacMan.body.transform.getTranslation(tmpVector);

            float size = this.maze.node.size;
            Bitmap bmp = this.background.bitmap;

            int w = bmp.width;
            int h = bmp.height;

            // scroll range of the background over the screen
            int rangeX = w - width;
            int rangeY = h - height;

            int x = (int) ((size + tmpVector.x) * rangeX  / (size + size));
            int y = (int) ((size + tmpVector.z) * rangeY / (size + size)) - rangeY;

            int[] rgb = bmp.pixels;
            int offset = bmp.offset;

            // Sliced mode draws the image as 8 horizontal strips plus leftover rows. Example: h
            // 203 gives strips of 25 rows and a final 3-row strip.
            if (Config.slicedDraw)
            {
                int hh = h >> 3;
                int l = h - (hh << 3);

                for (int i = 0; i < 8; ++i) {
                    g.drawRGB(rgb, offset, w, -x, y, w, hh, false);
                    offset += hh * w;
                    y += hh;
                }

                if (l != 0) g.drawRGB(rgb, offset, w, -x, y, w, l, false);
            }
            else
            {
                g.drawRGB(rgb, offset, w, -x, y, w, h, false);
            }

            // While ending, black bands grow in from both sides as messageTimer runs from 2 to 0,
            // r going from 0 to 0.5, so they meet in the middle.
            if (this.ended)
            {
                float r = (2.0f - this.messageTimer) / 4;
                int vertBand = (int) (width * r);
                g.setColor(0);
                g.fillRect(0, 0, vertBand, height);
                g.fillRect(width - vertBand, 0, vertBand, height);
            }
        }

        super.paint();
    }

    /**
     * Timer bookkeeping done after painting: FPS overlay, fright expiry, play clock and message
     * timeout dispatch.
     */
    public final void afterPaint(float dt)
    {
        if (!ready) return;

        if (this.showFps) {
            Graphics g = getGraphics();
            g.setFont(DesktopCanvas.font);
            g.setColor(0xffff00);
            g.drawString("FPS:" +
                    ((frameClock.fps * 10 + 5) * 0.1f),
                    width - DesktopCanvas.scale(80),
                            2, Graphics.TOP | Graphics.LEFT);
        }

        // When the fright timer runs out, the player's sprite shading returns to 1.
        if (frightTimer > 0) {
            frightTimer -= dt;
            if (frightTimer <= 0.0f) {
                frightTimer = 0.0f;
                pacMan.spriteNode.shading = 1;
            }
        }
       
        time += dt;
        if (this.state == 1)
        {
            // Only in state 1 does timeLeft grow, in 1/256 s units, so it counts elapsed play time
            // that counting later drains.
            timeLeft += (int) (dt * 256);
            updateTimeText();
        }

        if (messageTimer > 0)
        {
            messageTimer -= dt;
            if (messageTimer <= 0)
            {
                // Message expiry routes by phase: an ended game or state 4 finishes the game, and
                // state 2 (level cleared) starts bonus counting.
                if (ended)
                {
                    endGame();
                }
                else if (this.state == 2)
                {
                    startCounting();
                }
                else if (this.state == 4) {
                    endGame();
                }
            }
        }
    }

    /**
     * Periodic tick during play: with a 75% chance, the first ghost whose body is disabled is
     * released at the ghost house and the tomb flash starts. A disabled player is respawned at its
     * start cell with the camera reattached.
     */
    public final void onTimer()
    {
        if (!ready) return;
        if (state == 1) {
            if (MathUtil.randomInt(0, 100) < 75) {
                Monster ghost;
                for (int i = 0; i < ghostCount; ++i) {
                    ghost = ghosts[i];
                    if (ghost.body.enabled) continue;
                    ghost.moveTo(2.4f, ghostCellX, ghostCellY);
                    // The move timer is set from the maze cell width.
                    ghost.moveTimer = maze.cellWidth;
                    // Shading 5 and this tint start the fade handled in update.
                    tomb.material.shading = 5;
                    tomb.material.color = ColorUtil.rgb(150, 128, 255);
                    break;
                }
            }

            if (!pacMan.body.enabled) {
                pacMan.moveTo(6, pacCellX, pacCellY, 80);
                setCamera(0);
            }
        }
    }

    // Control camera
    private void updateCamera(float dt)
    {
        float c = this.camera.fieldOfView;
        if (c < 50)
        {
            c = c + dt * 20;
            if (c > 50) c = 50;
            this.camera.setScale(c, this.camera.nearDist, this.camera.farDist);
        }

        if (!pacMan.turning && pacMan.body.enabled)
        {
            this.camera.update(dt);
            // Floating mode sways the camera target in a slow circle until the game ends.
            if (this.app.mazeFloating && !this.ended)
            {
                float a = time * 1.5f;
		this.camera.target.x += 1.5f * MathUtil.cos(a);
		this.camera.target.y += 2.5f * MathUtil.sin(a);
		this.camera.target.z += 1.5f * MathUtil.sin(a);
            }
        }
    }

    /**
     * Command 1 acts on the focused widget: with a dialog open, its handle is treated as the
     * answer, otherwise a "btnQuit" handle pauses and asks for confirmation.
     */
    public final void handleCommand(int code)
    {
        switch (code) {
            case 1:
                AbstractResource w = getFocusedResource();
                if (w == null) return;

                TextBuffer strbuf = w.handle;
                if (this.isDialogVisible())
                {
                    // The context is read before hiding, because dialogContext returns null once
                    // the message scene is hidden.
                    this.handleDialog(this.dialogContext(), strbuf.toString());
                    this.hideDialog();
                } else {
                    if (strbuf.compareTo("btnQuit") == 0)
                    {
                        this.pauseGame();
                        Platform.pause();
                        this.showDialog("Quit the Game?", "QUIT", 2);
                    }
                }
                break;
        }
    }

    /**
     * Answers are matched on button handle names; QUIT and TRIAL are the context strings passed to
     * showDialog.
     */
    private void handleDialog(String context, String answer)
    {
        if (answer.equals("btnYes")) {
            if (context.equals("QUIT")) {
                this.hideDialog();
                stopGame();
                app.exitGame(App.END_QUIT);
            }
        } else if (answer.equals("btnNo")) {
            if (context.equals("QUIT")) {
                resumeGame();
                Platform.resume();
            }
        } else if (answer.equals("btnOk")) {
            if (context.equals("TRIAL")) {
                this.hideDialog();
                stopGame();
                app.exitGame(App.END_QUIT);
            }
        }
    }

    /**
     * Reacts to key releases: e holds bits set last time and clear now. Example: prevKeys 0101 and
     * k 0001 give e 0100, requesting direction 2. Only the lowest set bit acts, in the order 1, 2,
     * 4, 8, 0x10.
     */
    private void processKeys()
    {
        // The key state is sampled before pollKeys refreshes it.
        int k = this.keyState;
        pollKeys();
        // keys released since the last frame
        int e = prevKeys & (~k);
        if ((e & 1) != 0) {
            this.pacMan.requestDirection(1);
        } else if ((e & 2) != 0) {
            this.pacMan.requestDirection(3);
        } else if ((e & 4) != 0) {
            this.pacMan.requestDirection(2);
        } else if ((e & 8) != 0) {
            this.pacMan.requestDirection(0);
        } else if ((e & 0x10) != 0) {
            // Bit 0x10 stops the player and snaps it back onto its current tile.
            this.pacMan.resetMovement();
            this.pacMan.setPosition(pacMan.tileX, pacMan.tileY);
        }
        prevKeys = k;
    }

    public final void configureTiming()
    {
        frameClock.timeout = 2000L;
        frameClock.maxFrames = 8;
        frameClock.minFrames = 2;
    }

    /**
     * Runs before every level. A null scene3D means first use: the layout, sounds, fonts, popups
     * and actors are created and textures are preloaded. Otherwise only the old maze is freed and
     * a new one built. Both paths then reset actors and timers and finish by setting state 1 and
     * ready.
     */
    public final void startLevel()
    {
        // State 0 keeps input handling and the play clock idle while loading.
        this.state = 0;
        boolean init = (this.scene3D == null);

        if (init)
        {
            this.app.score = 0;

            textBuf = TextBuffer.obtain();

            showProgress("Set up game window ...", 0);
            load("/GameCanvas.txt");

            showProgress("Set up game window ...", 100);
            this.guiScene = (GuiScene) this.getScene("sceneGUI");
            this.msgScene = (GuiScene) this.getScene("sceneMsg");

            this.scene3D  = (RenderScene) this.getScene("scene3D");
            this.livesText    = this.guiScene.findWidget("txtLifes");
            this.dollarText   = this.guiScene.findWidget("txtDollar");
            this.timeText     = this.guiScene.findWidget("txtTime");
            this.scoreText    = this.guiScene.findWidget("txtScore");
            this.messageText  = this.guiScene.findWidget("txtMessage");
            this.flashText  = this.guiScene.findWidget("txtFlash");

            this.music = this.getSound("music");

            SizedFont font = this.getFont("bitmapfont");
            font.setSize(DesktopCanvas.scale(font.size));

            this.createPopups(); //init popups

            this.bangSound = this.getSound("bang");
            this.killedSound = this.getSound("killed");
            this.ghostKilledSound = this.getSound("ghostKilled");
            this.goodTimeSound = this.getSound("goodtime");
            this.eatSpecialSound = this.getSound("eatspecial");

            loadLevel("Set up 3D Scene ...");

            showProgress("Loading character ...", 0);
            this.createActors(); //init actors

            showProgress("Prepare Engine ...", 0);
            this.scene3D.initPipeline(app.graphicsEngineType);
            this.camera = this.scene3D.camera;
            RenderPipeline g = (RenderPipeline) this.scene3D.renderer;
            // Renderer type 0 skips texture preloading.
            boolean loadTexture = (g.type != 0);

            String title = "Preload texture ...";
            if (loadTexture)
            {
                showProgress(title, 0);
                // The preload steps render actor frames and the maze once so textures are loaded
                // before play starts.
                this.pacMan.updateFrames();

                showProgress(title, 20);
                this.ghosts[0].updateFrames();

                showProgress(title, 40);
                this.popups[0].releaseImages();

                showProgress(title, 60);
                g.render(this.maze.node);
            }
        }
        else
        {
            updateScoreText();
            // The old level's background is removed from the image cache before loadLevel fetches
            // the next one.
            imageCache.remove(this.background);

            this.scene3D.removeItem(this.maze.node);
            this.maze.dispose();
            System.gc();

            loadLevel("Entering Next level ...");

            this.maze.node.enabled = true;
            RenderPipeline g = (RenderPipeline) this.scene3D.renderer;
            boolean loadTexture = (g.type != 0);
            if (loadTexture) {
                showProgress("Prepare Engine ...", 0);
                // Depth testing is tied to whether the renderer uses textures.
                this.maze.node.setDepthTest(true);

                showProgress("Preload texture ...", 0);
                g.render(this.maze.node);
            } else {
                this.maze.node.setDepthTest(false);
            }
        }

        // Ghosts increase by one every two levels, capped at the 6 created in createActors.
        // Example: level 5 gives 4.
        this.ghostCount = Math.min((app.level >> 1) + 2, 6);
        for (int i = 0; i < ghostCount; ++i) {
            this.ghosts[i].reset(app.level);
        }

        this.pacMan.reset();
        this.pacMan.moveTo(6, this.pacCellX, this.pacCellY, 80);

        this.messageTimer = 0;

        this.timeLeft = 0;
        this.time = 0;

        this.frightTimer = 0;
        // The spawn interval is 3, plus 1 every two levels.
        this.spawnInterval = 3 + (app.level >> 1);
        this.flashTimer = 10000.0f;
        this.ended = false;
        this.showFps = false;


        Widget w = this.guiScene.findWidget("txtLevel");
        w.setText("L" + (app.level + 1));

        this.messageText.visible = false;
        this.flashText.visible = false;
        this.guiScene.visible = true;
        
        this.scene3D.visible = true;

        setCamera(0);

        // Drops input queued while loading so it does not leak into play.
        Application.eventQueue.clear();

        this.state = 1;
        this.ready = true;
    }

    /**
     * Builds one level from its folder: scaled background, random maze, ghost house and player
     * start, decorations, tomb and cells. The ghost house and player cells must be placed before
     * the tomb and createCells, which read them.
     */
    private void loadLevel(String title)
    {
        showProgress(title, 0);

        String b;
        String p = "/levels/level" + app.level;

        b = p + "/bkg.gif";
        background = imageCache.getOrCreate(b, false);

        int w = background.width;
        int h = background.height;

        w = DesktopCanvas.scale(w);
        h = DesktopCanvas.scale(h);

        // Percentage change in height from scaling. The image is resized when it grows or shrinks
        // by more than 10%. Example: 200 to 240 gives 20 and resizes, 200 to 190 gives -5 and
        // keeps the original.
        int d = (h - background.height) * 100 / background.height;
        if (d < -10 || d > 0) background.resize(w, h);

        showProgress(title, 30);
        w = DesktopCanvas.scale(8);
        h = DesktopCanvas.scale(8);
        d = DesktopCanvas.scale(160);
        int e = DesktopCanvas.scale(160);

        // The maze side grows by one every two levels. Example: level 4 gives a 10 by 10 grid.
        int s = 8 + (app.level >> 1);
        this.maze = new Maze(w, h, d, e, s, s);
        this.maze.addRandomWalls(50 + 3 * (app.level + 1));

        Texture cell = imageCache.getOrCreate(p + "/cell.gif", true);
        this.maze.buildScene(this, s * cellSize, cell);
        this.scene3D.addItem("GrpMaze", this.maze.node);

        showProgress(title, 60);
        this.placeGhostHouse();
        this.placePacMan();

        this.maze.decorate(this, p);
        this.tomb = this.maze.buildTomb(this, this.ghostCellX, this.ghostCellY);

        showProgress(title, 80);
        this.createCells(p);
    }

    /**
     * Creates the player and all 6 ghosts once; later levels only reset them.
     */
    private void createActors()
    {
        this.pacMan = new PlayerController(app);
        this.scene3D.addItem("PekMan", this.pacMan.body);
        this.pacMan.setDirection(1);
        this.pacMan.resetMovement();

        this.ghosts = new Monster[6];
        for (int i = 0; i < 6; ++i)
        {
            this.ghosts[i] = new Monster(app);
            this.scene3D.addItem("Ghost", this.ghosts[i].body);
        }
    }

    /**
     * Six popups, matching the fixed loops in update and showPopup.
     */
    private void createPopups()
    {
        this.popups = new ScorePopupManager[6];
        for (int i = 0; i < 6; ++i)
        {
            this.popups[i] = new ScorePopupManager(app);
            this.scene3D.addItem("f", this.popups[i].popupLayer);
        }
    }

    /**
     * Fills every open maze cell, except the player start and three cells in row ghostCellX+1
     * around ghostCellY, with a pellet type (type 1 with a 20% chance, else 0). Corners get type
     * 2, and random pellets are upgraded to types 3 and 4. Then Cell objects are made and their
     * meshes moved into the maze node.
     */
    private void createCells(String path)
    {
        Cell[] t = Cell.cache;
        // Clears the shared cell cache before new cells are built.
        for (int i = t.length; --i >= 0; ) t[i] = null;

        int w = this.maze.rows;
        int h = this.maze.cols;

        int type;
        int[][] c = new int[w][h];
        this.pelletCount = 0;
        for (int i = 0; i < w; ++i) {
            for (int j = 0; j < h; ++j) {
                if (this.maze.cells[i][j] == 1 &&
                    (i != this.pacCellX || j != this.pacCellY) &&
                    (Math.abs(j - ghostCellY) >= 2 || i <= ghostCellX || i >= ghostCellX + 2))
                {
                    type = MathUtil.randomInt(1, 100);
                    if (type > 80) {
                        ++this.pelletCount;
                        c[i][j] = 1;
                    } else {
                        ++this.pelletCount;
                        c[i][j] = 0;
                    }
                } else {
                    // -1 marks slots that get no Cell object.
                    c[i][j] = -1;
                }
            }
        }

        // Type 2 goes on up to four corners one cell inside the border, (level>>1)+2 of them.
        // Example: level 2 gives 3 corners.
        type = (app.level >> 1) + 2;
        c[w - 2][h - 2] = 2;

        --type;
        if (type > 0) c[1][1] = 2;

        --type;
        if (type > 0) c[w - 2][1] = 2;

        --type;
        if (type > 0) c[1][h - 2] = 2;


        // 1 + level/8 type-3 cells and level/4 type-4 cells replace randomly chosen pellet cells,
        // each taking one from pelletCount.
        type = 1 + (app.level >> 3);
        while (type > 0)
        {
            int x = MathUtil.randomInt(1, w - 2);
            int z = MathUtil.randomInt(1, h - 2);

            if (c[x][z] == 0 || c[x][z] == 1) {
                c[x][z] = 3;
                --type;
                --this.pelletCount;
            }
        }

        type = (app.level >> 2);
        while (type > 0)
        {
            int x = MathUtil.randomInt(1, w - 2);
            int z = MathUtil.randomInt(1, h - 2);

            if (c[x][z] == 0 || c[x][z] == 1) {
                c[x][z] = 4;
                --type;
                --this.pelletCount;
            }
        }

        this.cells = new Cell[w][h];
        for (int i = 0; i < w; ++i) {
            for (int j = 0; j < h; ++j) {
                this.cells[i][j] =
                    (c[i][j] == -1 ? null :
                        new Cell(app, i, j, c[i][j], path));
            }
        }

        for (int i = 0; i < w; ++i) {
            for (int j = 0; j < h; ++j) {
                if (this.cells[i][j] != null) {
                    this.maze.node.addChild(this.cells[i][j].mesh);
                    // Each mesh reference is dropped once the maze node owns it.
                    cells[i][j].mesh = null;
                }
            }
        }
    }

    /**
     * Restarting flashTimer at 0 makes update blink the text for 1.8 seconds.
     */
    public final void showFlash(TextBuffer text)
    {
        this.flashText.setText(text);
        this.flashText.visible = true;
        this.flashTimer = 0.0f;
    }

    public final void showMessage(TextBuffer text)
    {
        this.messageText.setText(text);
        this.messageText.visible = true;
    }



    public ScorePopupManager[] popups;

    public RenderScene scene3D;
    public GuiScene guiScene;
    public GuiScene msgScene;

    /* GUI Widgets */
    public Widget scoreText;
    public Widget livesText;
    public Widget timeText;
    public Widget dollarText;
    public Widget messageText;
    public Widget flashText;

    public Maze maze;
    public PlayerController pacMan;
    public Monster[] ghosts;

    public int ghostCount;
    public int ghostCellX, ghostCellY;
    public int pacCellX, pacCellY;

    public SceneCamera camera;

    private Sound music;
    public Sound bangSound;
    public Sound killedSound;
    public Sound ghostKilledSound;
    public Sound goodTimeSound;
    public Sound eatSpecialSound;

    private boolean paused;
    private float pausedAt;
    private float pauseDuration;

    public float time;
    public float messageTimer;

    /**
     * Play time in 1/256 s, grown in afterPaint and drained by countBonus.
     */
    private int timeLeft;
    /**
     * Points collected during counting; endGame copies it into app.score.
     */
    private int levelScore;

    public float frightTimer;
    public float spawnInterval;
    public float bonusTimer;
    /**
     * Dollar flight endpoints, velocity and arrival tolerance, set by startDollarFly.
     */
    private int startX,  startY;
    private int targetX, targetY;
    private int dx, dy;
    private int threshold;

    private Texture background;

    public float cellSize = 5f;

    public Cell[][] cells;
    public int pelletCount;
    public boolean ended;
    public Mesh tomb;

    /**
     * The player starts at the cell of type 1 nearest to row 1, middle column.
     */
    private void placePacMan()
    {
        this.pacCellX = 1;
        this.pacCellY = this.maze.cols >> 1;
        int d = findNearest(this.pacCellX, this.pacCellY, 1);
        this.pacCellX = d >> 16;
        this.pacCellY = (d & 0xffff);
    }

    /**
     * The ghost house sits at the cell of type 0 nearest to the maze centre.
     */
    private void placeGhostHouse()
    {
        this.ghostCellX = this.maze.rows >> 1;
        this.ghostCellY = this.maze.cols >> 1;
        int d = findNearest(this.ghostCellX, this.ghostCellY, 0);
        this.ghostCellX = d >> 16;
        this.ghostCellY = (d & 0xffff);
    }

    /**
     * Searches squares of growing half-width i around (x, y) and returns the first cell of type t
     * packed as x<<16 | y. Example: i 1 checks the 9 cells from (x-1, y-1) to (x+1, y+1). If none
     * match, the start cell is returned.
     */
    private int findNearest(int x, int y, int t)
    {
        int r = Math.min(this.maze.rows, this.maze.cols) - 2;

        for (int i = 0; i < r; ++i)
        {
            for (int k = -i; k <= i; ++k)
            {
                for (int b = -i; b <= i; ++b)
                {
                    if (this.maze.getCell(x + k, y + b) == t)
                    {
                        return (x + k) << 16 | (y + b);
                    }
                }
            }
        }

        return x << 16 | y;
    }

    /**
     * Type 0 is a follow camera on the player body, pulled back further on larger mazes (55 +
     * rows*0.2).
     */
    private void setCamera(int type)
    {
        if (this.camera == null || this.pacMan == null) return;

        switch (type)
        {
            case 0:
            {
                Matrix4 pos = this.pacMan.body.transform;
                this.camera.setScale(20, 1, 120);
                float r = 55 + maze.rows * 0.2f;
                this.camera.follow(3,
                            pos, r, 0,
                            new Vector3(0, 0.4f, -0.5f), new Vector3(0, 13, 0));
            }
            break;
        }
    }

    /**
     * Uses the first idle popup, or else the one with the largest elapsed time. A score of 0
     * claims nothing.
     */
    public final void showPopup(int px, int pz, int score)
    {
        float max = 0;
        ScorePopupManager p = null;
        int n = 0;
        for (int i = 0; i < 6; i++)
        {
            ScorePopupManager q = this.popups[i];
            if (!q.popupLayer.enabled)
            {
                p = q;
                break;
            }

            if (max < q.elapsed)
            {
                max = q.elapsed;
                n = i;
            }
        }

        // no free popup: reuse the oldest one
        if (p == null)
        {
            p = this.popups[n];
        }

        if (score != 0)
        {
            p.spawnPopup(px, pz, score);
        }
    }

    /**
     * Silences music and effects and records when the pause began. resumeMusic restarts the loop
     * after the duration.
     */
    public final void pauseMusic(float duration)
    {
        this.music.stop();
        this.killedSound.stop();
        this.ghostKilledSound.stop();
        this.goodTimeSound.stop();
        this.eatSpecialSound.stop();

        this.paused = true;
        this.pausedAt = this.time;
        this.pauseDuration = duration;
    }

    private void resumeMusic()
    {
        if (!this.paused) return;

        if (this.time - this.pausedAt >= this.pauseDuration)
        {
            this.music.loop();
            // paused stays set until the music reports state 2, so the restart is retried on later
            // frames.
            this.paused = music.state != 2;
        }
    }

    /**
     * Sets every active ghost walking and awards 500 per ghost. Example: 4 ghosts give 2000. The
     * sound plays only when not already in state 2.
     */
    public final void killAllGhosts()
    {
        if (this.ghostCount != 0)
        {
            for (int i = this.ghostCount - 1; i >= 0; --i)
            {
                this.ghosts[i].walking = true;
            }

            if (this.ghostKilledSound.state != 2)
            {
                pauseMusic(0.57f);
                this.ghostKilledSound.play();
            }
        }

        app.score += 500 * this.ghostCount;
        this.updateScoreText();
    }

    /**
     * Enters state 2; when the 2-second message expires, afterPaint starts bonus counting.
     */
    public final void levelCleared()
    {
        this.textBuf.setString("Level Cleared");
        this.showMessage(this.textBuf);
        this.killAllGhosts();
        this.messageTimer = 2;
        this.pacMan.setDirection(3);
        this.pacMan.resetMovement();
        this.state = 2;
    }

    private void startCounting()
    {
        this.state = 3;
        this.bonusTimer = 0;
        this.levelScore = 0;
        this.getSound("tick").loop();
        this.dollarText.visible = true;
       
        startDollarFly(true);
    }

    private void endGame()
    {
        guiScene.visible = false;
        scene3D.visible = false;

        // A counted level hands back levelScore, which replaces app.score. A game lost during a
        // level keeps app.score, which holds every point earned.
        if (!this.ended) app.score = this.levelScore;

        if (app.backgroundMissing && this.pacMan.lives >= 0) {
            Platform.stop();
            showDialog("Thank you for trying Volcano Island!", "TRIAL", 1);
        } else {
            // The exit code is 1 while lives are non-negative and 0 otherwise.
            app.exitGame(this.pacMan.lives >= 0 ? App.END_WON : App.END_LOST);
        }
    }

    /**
     * typ 1 shows only OK, typ 2 shows Yes and No, and any other value leaves all three buttons
     * hidden. Context is stored in a widget so dialogContext can read it back.
     */
    private void showDialog(String message, String context, int typ)
    {
        msgScene.findWidget("txtMessageText").setText(message);
        msgScene.findWidget("txtContext").setText(context);

        Widget w;
        Widget btnOk = msgScene.findWidget("btnOk");
        Widget btnYes = msgScene.findWidget("btnYes");
        Widget btnNo = msgScene.findWidget("btnNo");
        btnOk.visible = false;
        btnYes.visible = false;
        btnNo.visible = false;

        if (typ == 1) {
           w = btnOk;
           w.state = 0;
           w.visible = true;
        } else if (typ == 2) {
           w = btnYes;
           w.state = 0;
           w = btnNo;
           w.state = 0;
           btnYes.visible = true;
           btnNo.visible = true;
        }

        msgScene.visible = true;
    }

    private void hideDialog()
    {
        if (msgScene != null) {
            msgScene.visible = false;
        }
    }

    /**
     * Returns null while no dialog is shown.
     */
    private String dialogContext()
    {
        if (msgScene.visible) {
            return msgScene.findWidget("txtContext").text.toString();
        }

        return null;
    }

    private boolean isDialogVisible()
    {
        return msgScene.visible;
    }
}
