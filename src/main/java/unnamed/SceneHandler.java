/*
 * Drives the menu pages of the game through a single Page subclass, choosing behaviour by
 * substrings of the current scenePath. updateScene prepares widgets for the scene just loaded and
 * then calls finishSceneInit. applySettings copies the settings-page choices into Sound and App.
 * Each frame, update and afterPaint animate the intro, back and game-over pages, and handleCommand
 * reacts to the focused button. When a name is entered for a high score, TextInput calls back into
 * onScoreEntered, which records it and loads the scoreboard.
 */
package unnamed;

import com.dorrenix.minifc.miniawt.Application;
import com.dorrenix.minifc.miniawt.Page;
import com.dorrenix.volcanoisland.App;

import javax.microedition.lcdui.Graphics;

public final class SceneHandler extends Page implements Desktop
{
    public App app;
    /**
     * Accumulated dt since the intro or game-over scene was set up. It is reset in updateScene and
     * drives the intro wobble.
     */
    private float elapsedTime;

    public SceneHandler(App app) { this.app = app; handler = this; }

    public final boolean updateScene()
    {
        String path = scenePath;

        // Scenes are matched by substring, so branch order decides which applies when a path
        // contains more than one keyword.
        if (path.indexOf("cover") != -1)
        {
            GuiScene g;
            TextBuffer txt = (g = ((GuiScene) getScene("sceneGUI"))).findWidget("txtVerion").text;
            txt.setString("Version 1.0");

            // Marks the version string as a trial when the background resource was not found.
            if (app.backgroundMissing)
            {
                txt.append(" (Trial Version)");
            }

            finishSceneInit();
        }
        else if (path.indexOf("intro") != -1 || path.indexOf("gameover") != -1)
        {
            elapsedTime = 0;
            finishSceneInit();
        }
        else if (path.indexOf("back") != -1)
        {
            elapsedTime = 0;
            finishSceneInit();
        }
        else if (path.indexOf("gsetting") != -1)
        {
            GuiScene g = (GuiScene) getScene("sceneGUI");

            // Without M3G, the engine choice is set to 1 and the M3G radio is disabled and greyed.
            if (!RenderScene.m3gAvailable)
            {
                setWidgetProperty("graphicsEngine", "sceneGUI", 1);
                Widget rdoM3G = g.findWidget("rdoM3G");
                rdoM3G.state = 0;
                rdoM3G.color = 0x808080;
                rdoM3G.text.setString("M3G (Unavailable)");
            }

            finishSceneInit();
        }
        else if (path.indexOf("scoreboard") != -1)
        {
            GuiScene g = (GuiScene) getScene("sceneGUI");
            String[] keyWords = new String[] { "name", "score", "timestamp" };
            String[] items    = new String[] { "Player", "Score", "Date" };

            // Columns come from the name, score and timestamp fields, headed Player, Score and
            // Date.
            ScoreTable.fillScoreBox(g.findWidget("sptScoreBox"), keyWords, items, 0xffffff, ColorUtil.rgb(0, 0, 120), ColorUtil.rgb(120, 60, 0), ColorUtil.rgb(60, 0, 20), ColorUtil.rgb(20, 0, 60));

            finishSceneInit();
        }
        else
        {
            // Every branch ends in finishSceneInit, so a scene is initialised even without special
            // setup.
            finishSceneInit();
        }

        return true;
    }

    public final boolean applySettings()
    {
        String path = scenePath;

        if (path.indexOf("gsetting") != -1)
        {
            // Selection index 0 means on for both toggles. Index 0 of graphicsEngine maps to
            // engine type 1, and any other index to 0.
            Sound.setEnabled(GuiValues.getInt("soundEffect", "selected") == 0);
            app.mazeFloating     = GuiValues.getInt("mazeEffect", "selected") == 0;
            app.graphicsEngineType = GuiValues.getInt("graphicsEngine", "selected") == 0 ? 1 : 0;
        }

        return true;
    }

    public final void update(float dt)
    {
        String path = scenePath;

        if (path.indexOf("intro") != -1)
        {
            GuiScene g  = (GuiScene) getScene("sceneGUI");
            Widget sptTitle        = g.findWidget("sptTitle");
            Widget btnStartGame    = g.findWidget("btnStartGame");
            Widget sptSuperMazeMan = g.findWidget("sptSuperMazeMan");
            g.findWidget("sptSmoke");
            // Both offsets follow sine waves of different speeds, up to 7 and 5 units before
            // scaling. The title moves with them while the button and sprite move the opposite
            // way, so the pieces drift apart and together.
            int xAmplitude         = DesktopCanvas.scale((int) (MathUtil.sin(elapsedTime * 2) * 7));
            int yAmplitude         = DesktopCanvas.scale((int) (MathUtil.sin(elapsedTime * 4) * 5));

            sptTitle.x = DesktopCanvas.scale(8) + xAmplitude;
            sptTitle.y = DesktopCanvas.scale(20) + yAmplitude;

            btnStartGame.x = DesktopCanvas.scale(102) - xAmplitude;
            btnStartGame.y = DesktopCanvas.scale(187) - yAmplitude;

            sptSuperMazeMan.x = DesktopCanvas.scale(110) - xAmplitude;
            sptSuperMazeMan.y = DesktopCanvas.scale(105) - yAmplitude;

            elapsedTime += dt;
        }
        else if (path.indexOf("back") != -1)
        {
            GuiScene g = (GuiScene) getScene("scenePrompt");
            // Scroll step of scale(40) per unit of dt, at least 1 pixel so slow frames still move.
            // For example, dt 0.05 with scale(40) = 40 gives 2.
            int delta = (int) (dt * DesktopCanvas.scale(40));

            if (delta < 1)
            {
                delta = 1;
            }
            g.originY -= delta;

            // Once the prompt is fully above the top, it restarts at the bottom edge.
            if (g.originY < -g.height)
            {
                g.originY = DesktopCanvas.screenHeight;
            }
        }
    }

    public final void afterPaint(float dt)
    {
        String path = scenePath;

        if (path.indexOf("intro") != -1 || path.indexOf("gameover") != -1)
        {
            boolean gameOver = path.indexOf("over") != -1;
            GuiScene g  = (GuiScene) getScene("sceneGUI");
            Widget widget = g.findWidget(gameOver ? "txtCongrats" : "txtGameStory");
            int offset    = DesktopCanvas.scale(gameOver ? 25 : 60);
            int height    = DesktopCanvas.scale(35);
            // Speed grows with screen height relative to 220. For dt 0.1, scale(5) = 5 and height
            // 220, the step is 0 and is raised to 1.
            int offsetY   = (int) (dt * DesktopCanvas.scale(5) * DesktopCanvas.screenHeight / 220.0f);

            if (offsetY < 1)
            {
                offsetY = 1;
            }

            widget.y -= offsetY;

            // When the text's bottom passes above the window top, it restarts below the window.
            if (widget.y < offset - widget.height)
            {
                widget.y = offset + height + DesktopCanvas.scale(40);
            }

            Graphics g2 = getGraphics();
            g2.setColor(0xffffff);
            int clipX = g2.getClipX();
            int clipY = g2.getClipY();
            int clipW = g2.getClipWidth();
            int clipH = g2.getClipHeight();
            // The clip limits drawing to the window band from offset to offset plus height. The
            // saved clip is restored afterwards so later painting is unaffected.
            g2.setClip(widget.x, offset, widget.width + 4, height);

            TextPainter.drawText(g2, widget.text, DesktopCanvas.defaultFont, widget.x, widget.y, widget.width, widget.height, 0);
            g2.setClip(clipX, clipY, clipW, clipH);
        }
    }

    public final void handleCommand(int code)
    {
        switch(code)
        {
            // Code 1 acts on whichever resource has focus; with no focus, nothing happens.
            case 1:

                AbstractResource r = getFocusedResource();

                if (r == null)
                {
                    return;
                }

                TextBuffer resHandle = r.handle;

                if (resHandle.contentEquals("btnStartGame"))
                {
                    // Tears the menu down and removes the overlay before starting the game at
                    // level 0.
                    stopScene();
                    clearFocus();
                    visible = false;
                    closeDesktop();
                    app.canvas.overlay = null;
                    app.level            = 0;
                    app.startGame();
                }
                else if (resHandle.contentEquals("btnExit"))
                {
                    Application.exit();
                }
                else if (resHandle.contentEquals("btnEnterScoreBoard"))
                {
                    stopScene();
                    clearFocus();

                    // Only a qualifying score asks for a name, and the answer arrives in
                    // onScoreEntered. Otherwise the scoreboard loads at once.
                    if (ScoreTable.isHighScore(app.score))
                    {
                        TextInput.setInputListener(this);
                        TextInput.showInput("NEW_SCORE", null, "unnamed", "Input your name:", 8, false);
                    }
                    else
                    {
                        load("scoreboard.txt");
                    }
                }

                break;
        }
    }

    public final void onScoreEntered(String name, boolean ok)
    {
        // A cancelled entry skips saving but still shows the scoreboard.
        if (ok)
        {
            ScoreTable.addScore(name, app.score, null, null);
        }

        load("scoreboard.txt");
        repaintAll();
    }
}
