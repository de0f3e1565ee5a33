/*
 * Runs the game's top-level flow between menu pages and play. onCreate sets the input pad image
 * paths, sizes the score table, reads option flags from /gsetting.txt, builds a hidden GameScene
 * and shows the cover page through a SceneHandler. startGame shows and starts the current level on
 * the canvas. exitGame stops the canvas, then either moves to the next level or swaps the canvas
 * out for a page. The canvas, page, level and option fields live on this object for the scene
 * classes that receive it.
 */
package com.dorrenix.volcanoisland;

import com.dorrenix.minifc.miniawt.Application;

import unnamed.DesktopCanvas;
import unnamed.GameScene;
import unnamed.InputPad;
import unnamed.SceneHandler;
import unnamed.ScoreTable;
import unnamed.Settings;
import unnamed.Sound;
import unnamed.SystemUtil;

public class App extends Application {
   public static final int NUM_LEVEL = 10;
   public static final int END_LOST = 0;
   public static final int END_WON = 1;
   public static final int END_QUIT = 2;
   public GameScene canvas;
   public SceneHandler page;
   public int graphicsEngineType = -1;
   public boolean mazeFloating = true;
   public int score = 0;
   public int lifes = 2;
   public int level;
   public boolean backgroundMissing;

   public void onCreate() {
      InputPad.inputPad = "/inputpad.gif";
      InputPad.inputPadBtn = "/inputpadbtn.gif";
      InputPad.inputKey = "/inputkey.gif";
      // Screens narrower than 200 pixels get 6 score table entries; wider ones get 8.
      ScoreTable.init(DesktopCanvas.screenWidth < 200?6:8, true);
      // Only the level 9 background image is probed, and its absence sets the flag.
      this.backgroundMissing = !SystemUtil.resourceExists("/levels/level9/bkg.gif");
      Settings settings;
      (settings = new Settings()).load("/gsetting.txt");
      // For every option read here, a selected index of 0 means on.
      Sound.setEnabled(settings.getInt("soundEffect", "selected") == 0);
      this.mazeFloating = settings.getInt("mazeEffect", "selected") == 0;
      // Selected index 0 maps to engine type -1, and any other index maps to 0.
      this.graphicsEngineType = settings.getInt("graphicsEngine", "selected") == 0?-1:0;
      settings.release();
      this.canvas = new GameScene(this);
      this.canvas.initialize();
      // The canvas is built up front but stays hidden until startGame shows it.
      this.canvas.visible = false;
      this.page = new SceneHandler(this);
      this.page.initialize();
      this.page.load("cover.txt");
      this.page.activate();
      this.page.repaint();
   }

   public void startGame() {
      this.canvas.visible = true;
      this.canvas.activate();
      this.canvas.startLevel();
      this.canvas.repaint();
   }

   public void exitGame(int result) {
      this.canvas.timer.stop();
      this.canvas.deactivate();
      this.canvas.visible = false;
      // With NUM_LEVEL 10, winning level 9 raises level to 10, which fails the check below and
      // shows gameover.txt. A result other than the three END constants only stops and hides the
      // canvas.
      if(result == END_WON) {
         ++this.level;
         if(this.level < NUM_LEVEL) {
            this.startGame();
         } else {
            this.showPage("gameover.txt");
         }
      } else if(result == END_LOST || result == END_QUIT) {
         this.showPage("intro.txt");
      }

   }

   /**
    * Unlike exitGame, this also unloads the canvas before the page is shown and loaded.
    */
   private void showPage(String pageName) {
      this.canvas.deactivate();
      this.canvas.visible = false;
      this.canvas.unload();
      this.page.visible = true;
      this.page.activate();
      this.page.load(pageName);
   }
}
