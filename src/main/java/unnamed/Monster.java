package unnamed;

import com.dorrenix.volcanoisland.App;

public final class Monster extends PlayerCharacter {
	public float moveTimer;
	
	public boolean seesPlayer;
	private int direction = 3;
  
	/**
	 * The player is taken once, at construction; a later change to game.pacMan is not followed.
	 */
	private PlayerController target = game.pacMan;
  
	// temporary
	private static Vector3 tmpA = new Vector3();
	private static Vector3 tmpB = new Vector3();

	
	public Monster(App app) {
		super(app, 1.2f, 0);
		
		moveTimer = game.maze.cellWidth;
	}

	
	public void reset(int levelNum) {
		super.stop();

		seesPlayer = false;
    	moveTimer = 0;

    	// Speed rises 0.05 per level: level 4 gives 0.7.
    	speed = 0.5f + (levelNum * 0.05f);
	}
	
	
	private void placeAt(int tx, int tz) {
		super.setPosition(tx, tz);
	}
	
	
	public void update(float delta) {
		if (!body.enabled)
			return;
		
		if (remaining > 0) {
			updatePause(delta);
		}
		
		Maze tileMap = game.maze;

		if (walking) {
			walk(delta);
			
			return;
		}
		
		if (!queued) {
		    int dx = 0;
		    int dy = 0;
		    
		    // step for the current direction
		    dy = (((direction & 1) ^ 1)) * (direction != 0 ? -1 : 1);
		    dx = ((direction & 1)) * ((direction == 1) ? 1 : -1);
		      
            // count the neighbouring cells that are not a path
            int dirs = 0;
            int cx, cy;
		      
            // dirs counts neighbours whose cell is 0; cx and cy are not read afterwards.
            if ((cx = tileMap.getCell(this.tileX + 1, this.tileY)) == 0) dirs++; // right
            if ((cx = tileMap.getCell(this.tileX - 1, this.tileY)) == 0) dirs++; // left
            if ((cy = tileMap.getCell(this.tileX, this.tileY + 1)) == 0) dirs++; // down
            if ((cy = tileMap.getCell(this.tileX, this.tileY - 1)) == 0) dirs++; // up
            
            // A value of 1 means the cell ahead is a path.
            int ahead = tileMap.getCell(this.tileX + dx, this.tileY + dy);
              
            // seesPlayer is true when hasClearPath sees the player along an unobstructed row or
            // column.
            seesPlayer = hasClearPath();
            
            // the prioritized actions of the monster:
		      
            // any pellets that the player consumes will affect the monster's behavior
            if (seesPlayer & (game.frightTimer == 0)) {
				// the monster is trying to catch player.
				// seek in orthogonal direction towards player.
				
				int targetDY = target.tileY - this.tileY;
				int targetDX = target.tileX - this.tileX;
				int newDirection = 0;
			
                // A horizontal offset takes priority, so the monster closes the x gap before the y
                // gap.
                if (targetDX > 0) {
			       targetDX = 1;
                   newDirection = 1; // right
                }
		        else if (targetDX < 0) {
                       targetDX = -1;
			           newDirection = 3; // left
                }
		        else if (targetDY > 0) {
			           targetDY = 1;
                       newDirection = 0;  // down
                }
		        else if (targetDY < 0) {
			           targetDY = -1;
                       newDirection = 2; // up
                }
			  
			    // set the correct animation for the monster 
			    if ((targetDY != 0) || (targetDX != 0)) {
			      setDirection(newDirection);
			      direction = newDirection;
			    }

			    // The tile coordinates advance at once; the camera catches up over later frames.
			    this.tileX += targetDX;
			    this.tileY += targetDY;
            }
            // player not in line or power pellet active: wander around.
            else {
            	// & binds tighter than |, so a new direction is picked whenever the cell ahead is
            	// not a path, and otherwise only on a coin flip when dirs is not 2 and seesPlayer is
            	// false.
            	if ((ahead != 1) | (MathUtil.randomInt(0, 100) > 50) & !(dirs == 2) & !seesPlayer) {
                    // a dead end? pick a different direction
                    pickRandomDirection();
                }
                else {
                    this.tileX += dx;
                    this.tileY += dy;
                }
            }
        
        	queued = true;
        	
        	// Recomputed from the direction after the tile change: velX follows the tileY step and
        	// velZ the tileX step.
        	stepX = ((direction & 1) ^ 1) * (direction != 0 ? -1 : 1) * tileMap.cellWidth;
			stepZ = ((direction & 1)) * ((direction == 1) ? 1 : -1) * tileMap.cellDepth;
        }
        else {
        	// animate 
			
			float amt = delta * speed;
      	  	float dx = stepX * amt;
      	  	float dz = stepZ * amt;

			body.transform.m03 += dx;
      	  	body.transform.m23 += dz;

	      	// smooth movement between each tile
      	  	moveTimer -= Math.max(Math.abs(dx), Math.abs(dz));

			if (moveTimer < 0.1f) {
				moveTimer = tileMap.cellWidth;
				// Snapping to the exact tile position stops rounding drift building up across
				// moves.
				placeAt(tileX, tileY);
				
				queued = false;
			}
        }
      
        if (game.messageTimer == 0 && remaining == 0 && target.remaining == 0
        		&& !walking && !target.walking) {
          	// compute the distance between this character and the player, and if near,
          	// either explode or make the player lose a life.
          	body.transform.getTranslation(tmpA);
          	target.body.transform.getTranslation(tmpB);
          	tmpA.subtract(tmpB);

            // Squared distance is compared with cellWidth: a cellWidth of 4 means contact below a
            // distance of 2.
            if (tmpA.lengthSquared() < tileMap.cellWidth) {
            	if (game.frightTimer > 0) {
            		explode();
            		
            		return;
            	}
            	else {
        			// lose a life
        			target.advanceRound();
            	}
            }
        }
        
	}

	
	private void explode() {
		// An exploding monster stops chasing and only keeps walking, in the exploding branch of
		// update.
		game.showPopup(tileX, tileY, 500);
		game.app.score += 500;
		game.updateScoreText();
		
		walking = true;
		
		// stop the music
		if (game.ghostKilledSound.state != 2) {
			game.pauseMusic(0.57f);
	    	game.ghostKilledSound.play();
		}
	}
	
	
	private void pickRandomDirection() {
    	int cell = 0;
    	int dir = 0;
    	// should break out with a cell value of 1, which is a path
    	// this loop relies on at least 1 path out of where it currently is.

    	int cx = 0, cy = 0;
    	
    	while (cell != 1) {
    		dir = MathUtil.randomInt(0, 3);
    		cx = this.tileX;
    		cy = this.tileY;
    		
			switch (dir) {
			case 0:
				// down
				cy++;
				break;
			case 1:
				// right
				cx++;
				break;
			case 2:
				// up
				cy--;
				break;
			case 3:
				// left
				cx--;
				break;
			}

    		cell = game.maze.getCell(cx, cy);
		}
    	
    	this.setDirection(dir);
    	this.direction = dir;
    	this.tileX = cx;
    	this.tileY = cy;
	}

	
	// checks whether the target is in a straight, unobstructed line from this monster
	private boolean hasClearPath() {
    	Maze tileMap = game.maze;
		int targetTX = target.tileX;
	  	int targetTY = target.tileY;
	  	int mapTX = tileMap.rows;
	  	int mapTY = tileMap.cols;
	  	boolean inLine;

	  	// walk horizontally
	  	int x = this.tileX;
	  	while ((tileMap.getCell(++x, this.tileY) == 1) && (x < mapTX)) {
	  		inLine = (x == targetTX) & (this.tileY == targetTY);

	            if (inLine) {
	            	return(true);
	            }
	    	}

	  	x = this.tileX;
	  	while ((tileMap.getCell(--x, this.tileY) == 1) && (x > 0)) {
	  		inLine = (x == targetTX) & (this.tileY == targetTY);

			if (inLine) {
				return(true);
			}
	  	}

	  	// walk vertically
	  	int y = this.tileY;
	  	while ((tileMap.getCell(this.tileX, ++y) == 1) && (y < mapTY)) {
	  		inLine = (y == targetTY) & (this.tileX == targetTX);

	  		if (inLine) {
	  			return(true);
	  		}
	  	}

	  	y = this.tileY;
	  	while ((tileMap.getCell(this.tileX, --y) == 1) && (y > 0)){
	  		inLine = (y == targetTY) & (this.tileX == targetTX);
	  		
	  		if (inLine) {
	  			return(true);
	  		}
	  	}

	  	return(false);
	}

}
