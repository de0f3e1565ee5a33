package unnamed;

import com.dorrenix.volcanoisland.App;

/**
 * Player figure that moves one tile at a time toward the requested direction and picks up items on
 * arrival.
 */
public final class PlayerController extends PlayerCharacter {
        
    // absolute direction
    public int desiredDirection;
    
    // where it is walking to
    public int currentDirection;
    public boolean moving;

    // number of lives left
    public int lives;
    
    // flag to show that same walkway will be walked from reverse
    public boolean reversing;
    
    // ticks left for the current tile traverse
    public int moveTicks;
    /**
     * Static, so it is shared by all controllers and lasts across instances. The respawn sound
     * plays only on a dead-to-alive change.
     */
    private static boolean wasAlive = true;

    public PlayerController(App app) {
        super(app, 1.5f, 1);    
        lives = app.lifes;
        // -1 means no direction. updateMovement ignores anything outside 0..3.
        desiredDirection = -1;
    }

    public final void reset() {
        super.stop();
        moving = false;
        reversing = false;
        spriteNode.shading = 1;
    }
    
    /** Takes one life and shows the game over text when none are left */
    public final void advanceRound() {
        // activated makes updateMovement finish walk() before anything else. The last tile is
        // stored so the figure can be put back there.
        game.killedSound.play();
        game.bangSound.play();
        walking = true;
        // Game over happens only when lives drops below 0, so at 0 lives one more round is still
        // played.
        game.pacCellX = tileX; game.pacCellY = tileY;
        
        // out of lives?
        if ((--lives) < 0) {
            
            // show the game over text
            game.ended = true;
            TextBuffer txt = TextBuffer.obtainFrom("Game Over");
            game.showMessage(txt);
            txt.free();
            
            game.messageTimer = 2;         
        } else {
            game.updateLivesText();    
        }
        
        setDirection(3);
        resetMovement();
    }
    
    private void collectItem(int atX, int atY) {
        
        // The position is updated even when dead. Items are only taken while alive.
        super.setPosition(atX, atY);
        
        // if character is really alive!
        if (!turning) {
            Cell k = game.cells[atX][atY];
            if (k != null) {
                k.model.active = false;
                // The slot is cleared so an item scores only once.
                game.cells[atX][atY] = null;
                game.app.score += k.points;
                game.updateScoreText();
                
                int points = k.points;
                
                if (k.type == 0) { 
                    game.pelletCount--;
                    game.showPopup(atX, atY, points);
                
                } else if (k.type == 1) { 
                    game.pelletCount--;
                    game.showPopup(atX, atY, points);
                
                // magic power
                } else if (k.type == 2) {
                    game.pelletCount--;
                    game.frightTimer += game.spawnInterval;
                    spriteNode.shading = 5;
                    TextBuffer txt = TextBuffer.obtainFrom("MAGIC POWER!");
                    game.showFlash(txt);
                    txt.free();
                    game.pauseMusic(0.58f);
                    game.goodTimeSound.play();
                    
                // extra life
                } else if (k.type == 3) {
                    lives++;
                    game.updateLivesText();
                    game.pauseMusic(0.3f);
                    game.eatSpecialSound.play();
                    TextBuffer txt = TextBuffer.obtainFrom("NEW LIFE!");
                    game.showFlash(txt);
                    txt.free();
                    
                // magic kill
                } else if (k.type == 4) {
                    game.killAllGhosts();
                    TextBuffer txt = TextBuffer.obtainFrom("MAGIC KILL!");
                    game.showFlash(txt);
                    txt.free();
                }
                
                // Kinds 3 and 4 do not decrement itemsLeft, so only kinds 0..2 count toward
                // clearing the level.
                if (game.pelletCount == 0) game.levelCleared();
            }
        }
    }
               
    /** Moves character based on current position and direction */
    public final void updateMovement(float delta) {
        
        if (!body.enabled) return;
        
        // make him red while the magic power lasts
        if (spriteNode.shading == 5) {
            int value = (int)(game.frightTimer / game.spawnInterval * 255);
            // The red channel never drops below 100, so the tint stays visible until magic mode
            // ends.
            value = MathUtil.clampInt(value, 100, 255);
            int rgb = ColorUtil.rgb(value, 0, 0);
            spriteNode.color = rgb;
        }
        
        // finishing the walk takes priority
        if (walking) {
            walk(delta);        
            // When walk() finishes during a pause, the figure is moved back to the stored last
            // tile.
            if (!walking) {
                // put him back to real position
                if (game.messageTimer != 0) moveTo(0, game.pacCellX, game.pacCellY, 0);
            }
            return;
        }
        
        // dying or coming back to life
        if (remaining > 0) {
            
            // update death-birth sequences
            updatePause(delta);
            
            // test zero state
            boolean alive = !turning;
            
            // when player comes back to life
            if (!wasAlive && alive) {
                game.pauseMusic(0.8f);
                game.goodTimeSound.play();
            }
            wasAlive = alive;
            if (!alive) return;
        }
        
        // no valid direction or the game is paused
        if (desiredDirection < 0 | desiredDirection > 3 | game.messageTimer > 0) return;
        
        // if character is still on his way to a cell
        if (queued && !reversing) {

            // if we reached to target cell
            if (moveTicks == 2) {
                moveTicks = 0;
                queued = false;
                collectItem(tileX, tileY);   
                return;
            
            // not yet arrived to target location
            } else {
                moveTicks--;    
            }
            
        // check for occupation state of current direction and desired direction
        } else {
            reversing = false;
            // peekNextCell writes into the shared scratchCell, so the first result is copied out
            // before the second call overwrites it.
            int currentState = peekNextCell(scratchCell, currentDirection);
            int x0 = scratchCell.x;
            int y0 = scratchCell.y;
            
            int desiredState = peekNextCell(scratchCell, desiredDirection);
            int x1 = scratchCell.x;
            int y1 = scratchCell.y;

            // current direction is available but desired direction not
            if (currentState == 1 && desiredState != 1) {
                setDirection(currentDirection);
                    
            // desired direction is available
            } else if (currentState == 1 && desiredState == 1 || currentState != 1 && desiredState == 1) {
                x0 = x1;
                y0 = y1;
                setDirection(desiredDirection);                
                currentDirection = desiredDirection;
            }   
            
            // neither one is available, means its a dead end
            if (currentState != 1 && desiredState != 1) {
                resetMovement();
                return;
            }

            // we know that current direction is walkable
            moving = true;
            spriteNode.pendingTarget.dirty = true; // start animation sequence
            
            // animation plays 0.5 seconds for one tile traverse
            moveTicks = (int)(0.5f / Math.max(delta, 0.01f));
            
            // need at least two ticks to move
            if (moveTicks < 2) moveTicks = 2;
                
            float dy = (y0 - tileY);
            float dx = (x0 - tileX);
            
            // calculate direction vectors to be added
            stepX = dy * game.maze.cellDepth / moveTicks;        
            stepZ = dx * game.maze.cellWidth / moveTicks;
            
            // The tile is updated when the step starts, not when it ends.
            tileX = x0;
            tileY = y0;
            queued = true;
        }   
        
        // advance character to target walkway
        body.transform.m03 += stepX;
        body.transform.m23 += stepZ;
    }
    
    /**
     * Stops the character and clears its direction state.
     */
    public final void resetMovement() {
        
        desiredDirection = -1;
        currentDirection = -1;
        
        moving = false;
        queued = false;
        moveTicks = 0;
        reversing = false;
        // Local state is cleared before the base class resets its own.
        super.resetFrames();
    }

    /**
     * While stopped, the direction applies at once. While moving, only a reversal on the same axis
     * (0/2 or 1/3) acts immediately. A perpendicular turn is kept in desiredDirection until the
     * next tile.
     */
    public final void requestDirection(int direction) {
        
        if (turning) return;
        
        // always remember what user wants
        desiredDirection = direction;
        
        if (!moving) {
            currentDirection = direction;
            return;
        }

        // lines up
        if ((currentDirection & 1) == (desiredDirection & 1)) {
            
            // his current direction is reverse of his desired
            if (currentDirection != desiredDirection) {
                reversing = true;
                collectItem(tileX, tileY);
                moveTicks = 0;
            }
        }
    }
    
    private int peekNextCell(IntPoint retCell, int dir) {
        int x = tileX;
        int y = tileY;
            
        // 0 is y+1, 1 is x+1, 2 is y-1 and 3 is x-1. Any other value peeks the current tile.
        switch (dir) {
            case 0:
                y += 1;
            break;
                
            case 1:
                x += 1;
            break;
                
            case 2:
                y -= 1;
            break;
                
            case 3:
                x -= 1;
            break;
        }   
        
        int test = game.maze.getCell(x, y);
        retCell.set(x, y, 0);
        return test;
    }
    
    /**
     * Shared scratch cell. Callers must copy x and y out before the next peek.
     */
    private static IntPoint scratchCell = new IntPoint();
}
