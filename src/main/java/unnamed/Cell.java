package unnamed;

import com.dorrenix.volcanoisland.App;

/**
 * The item on a maze cell: type 0 and 1 are pellets worth 50 and 100 points, 2 the magic power, 3
 * an extra life and 4 the magic kill. Its picture is /item<type>.gif of the level's folder.
 */
public final class Cell {
    private static final int[] POINTS = { 50, 100, 0, 0, 0 };

    /** The first cell of each type; the others copy its node. Emptied before each level. */
    public static Cell[] cache = new Cell[5];

    public int type;
    public int points;
    /** The item's mesh; hidden once the item is eaten. */
    public Mesh model;
    /** The item's node, until the maze's node takes its mesh over. */
    public RenderNode mesh;
    private GameScene game;
    private float restY;

    /** Places an item of type on the cell at (x, y) of the maze, standing on the floor. */
    public Cell(App app, int x, int y, int type, String path) {
        this.type = type;
        this.points = POINTS[type];
        this.game = app.canvas;
        Cell prototype = cache[type];
        if (prototype == null) {
            Texture texture = game.imageCache.getOrCreate(path + "/item" + type + ".gif", true);
            mesh = new Billboard(game.cellSize * 0.04F, texture.width, texture.height, 2, texture, texture, true);
            mesh.getMaterial().shading = 1;
            cache[type] = this;
        } else {
            mesh = prototype.mesh.duplicate();
        }
        model = mesh.getMesh();
        Vector3 position = new Vector3();
        game.maze.cellPosition(position, x, y);
        // The maze's node lies half its height below its floor.
        restY = position.y = game.maze.node.bounds.y * 0.5F + mesh.bounds.y * 0.5F;
        mesh.transform.setTranslationFrom(position);
    }

    /** Special items bob up and down. */
    public final void animate() {
        model.transform.m13 = restY + 0.8F * MathUtil.sin(game.time * 4);
    }
}
