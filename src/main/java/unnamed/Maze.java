/*
 * Generates a random grid maze, then turns it into scene geometry and billboards. Cells hold 1 for
 * passage and 0 for solid. The border row and column always stay 0, so edge checks never leave the
 * array. generate links odd-indexed cells by opening the walls between them. addRandomWalls can
 * then open extra cells. buildScene must run before decorate, buildTomb and dispose, because those
 * use the node it creates. cellPosition maps interior cells into the square from -halfSize to
 * halfSize that buildScene sets up. The two static scratch objects are shared by every Maze.
 */
package unnamed;

public final class Maze {
   public int rows;
   public int cols;
   public int originX;
   public int originZ;
   private int tileW;
   private int tileH;
   public int[][] cells;
   public RenderNode node;
   /**
    * Half the side length of the interior square, as set by buildScene.
    */
   public float halfSize;
   public float cellWidth;
   public float cellDepth;
   private static Matrix4 tmpMatrix = new Matrix4();
   private static Vector3 tmpVec = new Vector3();

   public final void dispose() {
      this.cells = (int[][])null;
      this.node.close();
      this.node = null;
   }

   /**
    * Even sizes drop by one to become odd, and anything below 5 is raised to 5. For example, cols
    * 10 becomes 9, and cols 4 becomes 3 and then 5.
    */
   public Maze(int x, int y, int originX, int originZ, int cols, int rows) {
      if((cols & 1) == 0) {
         --cols;
      }

      if((rows & 1) == 0) {
         --rows;
      }

      if(rows < 5) {
         rows = 5;
      }

      if(cols < 5) {
         cols = 5;
      }

      this.rows = rows;
      this.cols = cols;
      this.originX = originX;
      this.originZ = originZ;
      // Each cell spans 8 mesh units, and walls are half a tile high.
      this.tileW = 8;
      this.tileH = 8;
      this.node = null;
      this.cells = new int[this.rows][this.cols];
      this.generate();
   }

   public final int getCell(int row, int col) {
      // Any position outside the grid reads as solid (0).
      return row >= 0 && row <= this.rows - 1 && col >= 0 && col <= this.cols - 1?this.cells[row][col]:0;
   }

   public final void cellPosition(Vector3 out, int row, int col) {
      // Cell 1 lands half a cell in from -halfSize, so the interior cells 1..cols-2 have their
      // centers spread evenly across the square.
      out.set(this.cellWidth * ((float)col - 0.5F) - this.halfSize, 0.0F, this.cellDepth * ((float)row - 0.5F) - this.halfSize);
   }

   // Every odd cell starts as its own region; walls between cells are opened in random
   // order whenever they separate two different regions, leaving one connected maze.
   private void generate() {
      int label = 0;
      int wallCount = 0;
      // Each block holds rows*cols/2 ints, which covers the at most two walls recorded for each
      // odd cell.
      IntBlock rowBlock = new IntBlock(2, this.rows * this.cols >> 1);
      IntBlock colBlock = new IntBlock(2, this.rows * this.cols >> 1);
      int[] wallRows = (int[])rowBlock.array;
      int[] wallCols = (int[])colBlock.array;
      int rowOffset = rowBlock.offset;
      int colOffset = colBlock.offset;

      int row;
      int col;
      for(row = 0; row < this.rows; ++row) {
         for(col = 0; col < this.cols; ++col) {
            this.cells[row][col] = 0;
         }
      }

      // Labels are negative so they never clash with 0 (solid) or 1 (the final passage value). A
      // wall below is recorded only if the cell under it is another odd cell inside the border,
      // and the same goes for a wall to the right.
      for(row = 1; row < this.rows - 1; row += 2) {
         for(col = 1; col < this.cols - 1; col += 2) {
            ++label;
            this.cells[row][col] = -label;
            if(row < this.rows - 2) {
               wallRows[rowOffset + wallCount] = row + 1;
               wallCols[colOffset + wallCount] = col;
               ++wallCount;
            }

            if(col < this.cols - 2) {
               wallRows[rowOffset + wallCount] = row;
               wallCols[colOffset + wallCount] = col + 1;
               ++wallCount;
            }
         }
      }

      for(row = wallCount - 1; row > 0; --row) {
         // The loop picks a random index from 0..row, opens that wall, then moves the last
         // remaining entry into the used slot, so walls are drawn in random order without repeats.
         col = MathUtil.randomInt(0, 65535) % (row + 1);
         this.unionCells(wallRows[rowOffset + col], wallCols[colOffset + col]);
         wallRows[rowOffset + col] = wallRows[rowOffset + row];
         wallCols[colOffset + col] = wallCols[colOffset + row];
      }

      // Once merging is done, every labelled cell becomes a plain passage.
      for(row = 1; row < this.rows - 1; ++row) {
         for(col = 1; col < this.cols - 1; ++col) {
            if(this.cells[row][col] < 0) {
               this.cells[row][col] = 1;
            }
         }
      }

      rowBlock.release();
      colBlock.release();
   }

   /**
    * For each interior non-passage cell, the cell is opened when exactly one axis has solid cells
    * on both sides and the random roll exceeds threshold. For example, passages left and right
    * with solid above and below give false XOR true, which can open the cell.
    */
   public final void addRandomWalls(int threshold) {
      for(int row = 1; row < this.rows - 1; ++row) {
         for(int col = 1; col < this.cols - 1; ++col) {
            if(this.cells[row][col] != 1) {
               boolean rightEmpty = this.cells[row][col + 1] == 0;
               boolean leftEmpty = this.cells[row][col - 1] == 0;
               boolean belowEmpty = this.cells[row + 1][col] == 0;
               boolean aboveEmpty = this.cells[row - 1][col] == 0;
               rightEmpty &= leftEmpty;
               belowEmpty &= aboveEmpty;
               belowEmpty ^= rightEmpty;
               belowEmpty &= MathUtil.randomInt(0, 100) > threshold;
               if(belowEmpty) {
                  this.cells[row][col] = 1;
               }
            }
         }
      }

   }

   /**
    * An odd row means the wall sits between a left and a right cell, and an even row means it sits
    * between an upper and a lower cell. Nothing happens when both sides already share a label, so
    * no loops are made.
    */
   private void unionCells(int row, int col) {
      if((row & 1) != 0 && this.cells[row][col - 1] != this.cells[row][col + 1]) {
         this.relabelRegion(row, col - 1, this.cells[row][col - 1], this.cells[row][col + 1]);
         this.cells[row][col] = this.cells[row][col + 1];
      } else if((row & 1) == 0 && this.cells[row - 1][col] != this.cells[row + 1][col]) {
         this.relabelRegion(row - 1, col, this.cells[row - 1][col], this.cells[row + 1][col]);
         this.cells[row][col] = this.cells[row + 1][col];
      }

   }

   /**
    * Recursive four-way flood fill. It stops at any cell whose value is not oldLabel, so it never
    * crosses the solid border.
    */
   private void relabelRegion(int row, int col, int oldLabel, int newLabel) {
      if(this.cells[row][col] == oldLabel) {
         this.cells[row][col] = newLabel;
         this.relabelRegion(row + 1, col, oldLabel, newLabel);
         this.relabelRegion(row - 1, col, oldLabel, newLabel);
         this.relabelRegion(row, col + 1, oldLabel, newLabel);
         this.relabelRegion(row, col - 1, oldLabel, newLabel);
      }

   }

   public final void buildScene(GameScene scene, float size, Texture texture) {
      // halfSize is truncated down to a multiple of span. For example, size 100 and span 7 give 14
      // * 7 = 98.
      int span = Math.max(this.cols, this.rows) - 2;
      this.halfSize = (float)span * (int)(size / (float)span);
      this.cellWidth = this.halfSize * 2.0F / (float)(this.cols - 2);
      this.cellDepth = this.halfSize * 2.0F / (float)(this.rows - 2);
      this.node = new RenderNode();
      SpriteNode material = new SpriteNode();
      material.shading = 1;
      if(texture != null) {
         material.pendingTarget = texture;
         // Only a texture with alpha is made the active target and activated right away.
         if(texture.bitmap.hasAlpha) {
            material.activeTarget = texture;
            material.activate();
         }
      }

      this.node.addMaterial("mtlPassage", material);
      Mesh mesh = new Mesh();
      Math.max(this.cellWidth, this.cellDepth);

      for(int row = 0; row < this.rows; ++row) {
         for(int col = 0; col < this.cols; ++col) {
            int cell;
            // Geometry is built for every non-solid cell.
            if((cell = this.cells[row][col]) != 0) {
               this.addCellFaces(mesh, row, col);
            }
         }
      }

      mesh.material = material;
      mesh.priority = (int)(this.halfSize * 100.0F);
      mesh.perspectiveCorrection = true;
      this.node.addMesh("maze", mesh);
      this.node.setSize(this.halfSize);
      this.node.computeBounds();
      // The node is shifted on the y axis by half its bounds height, in the negative direction.
      tmpMatrix.setTranslation(0.0F, -this.node.bounds.y * 0.5F, 0.0F);
      this.node.transform.set(tmpMatrix);
      this.node.cullMode = 0;
   }

   private void addCellFaces(Mesh mesh, int row, int col) {
      // The new vertices start at the current vertex count, since positions hold three floats per
      // vertex. Each add returns the next free index, so the calls chain.
      int index = this.addFloorQuads(row, col, mesh, mesh.positions.size / 3);
      // A wall face is added toward each solid neighbour above, right and left. No face is built
      // toward the cell below (side 0).
      if(this.getCell(row - 1, col) != 1) {
         index = this.addSideQuads(2, row, col, mesh, index);
      }

      if(this.getCell(row, col + 1) != 1) {
         index = this.addSideQuads(3, row, col, mesh, index);
      }

      if(this.getCell(row, col - 1) != 1) {
         this.addSideQuads(1, row, col, mesh, index);
      }

   }

   private int addFloorQuads(int row, int col, Mesh mesh, int index) {
      int step = this.tileW / 1;
      int left = col * this.tileW;
      int top = row * this.tileW;

      for(int v = 0; v <= 1; ++v) {
         for(int u = 0; u <= 1; ++u) {
            // The floor uses texture rows 0..127, and walls use rows 128..191.
            mesh.addVertex((float)(left + u * step), 0.0F, (float)(top + v * step), (short)(u * 255), (short)(v * 127));
            if(v > 0 && u > 0) {
               // The triangles are built after the fourth vertex. With base 0, index is 3, giving
               // triangles (3,2,1) and (0,1,2).
               mesh.addTriangle(index, index - 1, index - 2);
               mesh.addTriangle(index - 1 - 2, index - 2, index - 1);
            }

            ++index;
         }
      }

      return index;
   }

   private int addSideQuads(int side, int row, int col, Mesh mesh, int index) {
      int step = this.tileW / 1;
      int wallHeight = this.tileH / 1 >> 1;
      int left = col * this.tileW;
      int top = row * this.tileW;

      for(int v = 0; v <= 1; ++v) {
         for(int u = 0; u <= 1; ++u) {
            float x;
            float y;
            float z;
            // Sides 0 and 2 lie along x at the far or near z edge of the tile. Sides 1 and 3 lie
            // along z at the near or far x edge. The wall's y runs from 0 to minus wallHeight.
            if(side != 3 && side != 1) {
               x = (float)(left + u * step);
               y = 0.0F - (float)(v * wallHeight);
               z = (float)(top + (side == 0?this.tileW:0));
            } else {
               x = (float)(left + (side == 3?this.tileW:0));
               y = 0.0F - (float)(v * wallHeight);
               z = (float)(top + u * step);
            }

            mesh.addVertex(x, y, z, (short)(u * 255), (short)(128 + v * 63));
            if(v > 0 && u > 0) {
               // Sides 2 and 3 use the reverse winding of sides 0 and 1.
               if(side != 0 && side != 1) {
                  mesh.addTriangle(index - 2, index - 1, index);
                  mesh.addTriangle(index - 1, index - 2, index - 1 - 2);
               } else {
                  mesh.addTriangle(index, index - 1, index - 2);
                  mesh.addTriangle(index - 1 - 2, index - 2, index - 1);
               }
            }

            ++index;
         }
      }

      return index;
   }

   public final void decorate(GameScene scene, String path) {
      ImageCache cache;
      Texture texture = (cache = scene.imageCache).getOrCreate(path + "/decor.gif", true);
      ObjectQueue decors = new ObjectQueue(8, "Maze.decors");
      RenderNode prototype = null;

      for(int row = 1; row < this.rows - 1; ++row) {
         for(int col = 1; col < this.cols - 1; ++col) {
            int cell = this.cells[row][col];
            int chance = MathUtil.randomInt(0, 100);
            // Only a solid cell with a passage directly above can get a decor billboard, and then
            // only when the roll exceeds 50.
            if(cell == 0 && this.cells[row - 1][col] == 1 && chance > 50) {
               RenderNode decor;
               // The first billboard becomes the prototype, and later ones are duplicates of it.
               if(prototype == null) {
                  int width = texture.width;
                  int height = texture.height;
                  (decor = new Billboard(scene.cellSize * 0.02F, width, height, 2, texture, texture, true)).renderMode = 2;
                  decor.computeBounds();
                  SpriteNode info;
                  (info = decor.getMaterial()).shading = 1;
                  info.text.setString("Decor");
                  prototype = decor;
               } else {
                  decor = prototype.duplicate();
               }

               this.cellPosition(tmpVec, row, col);
               // Each decor is lifted by 45% of its height and moved back by one scene cell on the
               // z axis.
               tmpVec.y += decor.bounds.y * 0.45F;
               tmpVec.z -= scene.cellSize;
               decor.transform.setTranslationFrom(tmpVec);
               decors.add(decor);
            }
         }
      }

      // The decors are gathered first and only then attached under the maze node.
      for(int i = 0; i < decors.count; ++i) {
         RenderNode decor = (RenderNode)decors.get(i);
         this.node.addChild(decor);
      }

      decors.release();
   }

   public final Mesh buildTomb(GameScene scene, int row, int col) {
      ImageCache cache;
      Texture texture;
      int width = (texture = (cache = scene.imageCache).getOrCreate("/tomb.gif", true)).width;
      int height = texture.height;
      Billboard tomb;
      (tomb = new Billboard(scene.cellSize * 0.03F, width, height, 2, texture, texture, true)).renderMode = 2;
      SpriteNode material;
      (material = tomb.getMaterial()).shading = 1;
      this.cellPosition(tmpVec, row, col);
      tmpVec.y += tomb.bounds.y * 0.4F;
      Mesh mesh;
      (mesh = tomb.getMesh()).transform.setTranslationFrom(tmpVec);
      this.node.addChild(tomb);
      return mesh;
   }
}
