/*
 * Exercises the 3D engine by rendering small scenes into a 64x64 bitmap and reading pixels back.
 * Each test builds a RenderScene on a fresh Page canvas and adds nodes made of camera-facing
 * squares or a floor. It picks a pipeline with initPipeline and renders one frame per
 * updateTransition call, after the camera is placed. Results are checked as exact ARGB pixels or
 * as the pipeline's count of visited nodes. The app is started once because image loading needs
 * the emulator.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorrenix.minifc.miniawt.Page;

import org.junit.BeforeClass;
import org.junit.Test;

public class EngineTest {
    /**
     * Opaque black, the fill of the canvas before each frame; a pixel still BLACK after rendering
     * was not drawn on.
     */
    private static final int BLACK = 0xFF000000;
    private Page window;

    @BeforeClass
    public static void host() {
        // lcdui images need the emulator's device; the app waits on its cover page meanwhile.
        AppHarness.start();
    }

    private RenderScene scene() {
        window = new Page();
        window.canvas = new Bitmap(64, 64, false);
        window.canvas.fill(0);
        // The page's canvas doubles as the base surface, so pixel() reads exactly what the
        // renderer drew.
        RenderScene scene = new RenderScene(64, 64, 64, 64, -1, null);
        scene.page = window;
        scene.baseSurface = window.canvas;
        return scene;
    }

    private static void look(RenderScene scene, Vector3 eye, Vector3 target) {
        scene.camera.setPosition(eye);
        scene.camera.setTarget(target);
    }

    /** A node with one mesh of squares facing -z: each row of squares is {x, y, z, half size}. */
    private static RenderNode squares(SpriteNode material, float[][] squares) {
        Mesh mesh = new Mesh();
        for (int i = 0; i < squares.length; i++) {
            float x = squares[i][0], y = squares[i][1], z = squares[i][2], h = squares[i][3];
            mesh.addVertex(x - h, y - h, z, (short) 0, (short) 255);
            mesh.addVertex(x + h, y - h, z, (short) 255, (short) 255);
            mesh.addVertex(x - h, y + h, z, (short) 0, (short) 0);
            mesh.addVertex(x + h, y + h, z, (short) 255, (short) 0);
            // Vertices are added four per square, so square i owns indices 4i to 4i+3; the two
            // triangles share the diagonal 4i+1 to 4i+2.
            mesh.addTriangle(4 * i, 4 * i + 1, 4 * i + 2);
            mesh.addTriangle(4 * i + 1, 4 * i + 3, 4 * i + 2);
        }
        mesh.material = material;
        RenderNode node = new RenderNode();
        node.addMaterial("m", material);
        node.addMesh("m", mesh);
        node.computeBounds();
        return node;
    }

    private static SpriteNode plain(int color) {
        SpriteNode m = new SpriteNode();
        m.shading = 1;
        m.color = color;
        return m;
    }

    private int pixel(int x, int y) {
        int[] rgb = new int[1];
        window.canvas.image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    /** Renders the scene through the software pipeline, seen from the eye toward the origin. */
    private static void render(RenderScene scene, Vector3 eye) {
        // Pipeline 0 is the software renderer; the automatic test below expects 0 when M3G is
        // missing and 1 when it is there.
        scene.initPipeline(0);
        look(scene, eye, new Vector3(0, 0, 0));
        // One call renders one frame; 0.03 is the time step passed to it.
        scene.updateTransition(0.03f);
    }

    private RenderScene frontView(RenderNode node) {
        RenderScene scene = scene();
        scene.addItem("n", node);
        render(scene, new Vector3(0, 0, -10));
        return scene;
    }

    @Test
    public void softwareRendererDrawsATexturedMeshOverWhatWasThere() {
        SpriteNode material = plain(0xFFFFFF);
        material.pendingTarget = new Texture("/levels/level0/cell.gif", true);
        frontView(squares(material, new float[][] { { 0, 0, 0, 2 } }));
        // A square of half size 2 seen from 10 units covers the centre but not the corner at (2,
        // 2).
        assertEquals(0xFFA08050, pixel(32, 32));
        assertEquals(BLACK, pixel(2, 2));
    }

    @Test
    public void nearerSurfacesHideFartherOnesInEitherOrder() {
        // Opaque meshes are drawn front to back, so only the depth buffer keeps the far one out.
        for (int order = 0; order < 2; order++) {
            RenderScene scene = scene();
            RenderNode near = squares(plain(0xFF0000), new float[][] { { 0, 0, 0, 1 } });
            // The far square is three times as wide and 3 units farther from the eye at z = -10,
            // so it frames the near one.
            RenderNode far = squares(plain(0x0000FF), new float[][] { { 0, 0, 3, 3 } });
            scene.addItem("a", order == 0 ? near : far);
            scene.addItem("b", order == 0 ? far : near);
            render(scene, new Vector3(0, 0, -10));
            assertEquals(0xFFFF0000, pixel(32, 32));
            // Row 20 is off the near square, which has half size 1, but inside the far one, so
            // blue shows there.
            assertEquals(0xFF0000FF, pixel(32, 20));
        }
    }

    @Test
    public void nodesOutsideTheViewAreCulled() {
        RenderScene scene = scene();
        scene.addItem("seen", squares(plain(0xFF0000), new float[][] { { 0, 0, 0, 1 } }));
        RenderNode aside = squares(plain(0x00FF00), new float[][] { { 0, 0, 0, 1 } });
        // 400 units to the side is far outside the view, and z = -30 lies behind the eye at -10,
        // which looks toward +z.
        aside.transform.setTranslation(400, 0, 0);
        scene.addItem("aside", aside);
        RenderNode behind = squares(plain(0x0000FF), new float[][] { { 0, 0, 0, 1 } });
        behind.transform.setTranslation(0, 0, -30);
        scene.addItem("behind", behind);
        render(scene, new Vector3(0, 0, -10));
        // Only the node "seen" is visited; both others are dropped before drawing.
        assertEquals(1, ((RenderPipeline) scene.renderer).visitedCount);
    }

    @Test
    public void trianglesReachingBehindTheCameraAreClippedAtTheNearPlane() {
        // A floor from behind the camera to far ahead, seen from above it.
        SpriteNode material = plain(0x00FF00);
        Mesh mesh = new Mesh();
        mesh.addVertex(-20, 0, -40, (short) 0, (short) 0);
        mesh.addVertex(20, 0, -40, (short) 255, (short) 0);
        mesh.addVertex(-20, 0, 40, (short) 0, (short) 255);
        mesh.addVertex(20, 0, 40, (short) 255, (short) 255);
        mesh.addTriangle(0, 1, 2);
        mesh.addTriangle(1, 3, 2);
        mesh.material = material;
        RenderNode floor = new RenderNode();
        // The floor gets no computeBounds call, unlike the nodes made by squares.
        floor.cullMode = 0;
        floor.addMaterial("floor", material);
        floor.addMesh("floor", mesh);
        RenderScene scene = scene();
        scene.addItem("floor", floor);
        render(scene, new Vector3(0, 5, -10));
        // Rows 62 and 40 both show the floor from an eye 5 units above it, including the part
        // nearest the camera.
        assertEquals(0xFF00FF00, pixel(32, 62));
        assertEquals(0xFF00FF00, pixel(32, 40));
    }

    @Test
    public void materialModesPlainLitAlphaTestedAndTransparent() {
        SpriteNode lit = plain(0xFFFFFF);
        lit.shading = 3;
        lit.pendingTarget = new Texture("/levels/level0/cell.gif", true);
        RenderScene scene = scene();
        scene.ambientColor = 0x808080;
        scene.addItem("n", squares(lit, new float[][] { { 0, 0, 0, 2 } }));
        render(scene, new Vector3(0, 0, -10));
        // 0x504028 is each channel of the unlit 0xA08050 halved, in step with an ambient of 0x80
        // per channel.
        assertEquals(0xFF504028, pixel(32, 32));

        SpriteNode transparent = plain(0xFF0000);
        transparent.shading = 2;
        transparent.transparency = 128;
        frontView(squares(transparent, new float[][] { { 0, 0, 0, 2 } }));
        // 0x7F is roughly half of red 0xFF mixed over the black background at transparency 128.
        assertEquals(0xFF7F0000, pixel(32, 32));

        // The first frame of anim.gif is red with its top-left pixel transparent.
        SpriteNode tested = plain(0xFFFFFF);
        tested.pendingTarget = tested.activeTarget = new Texture("/anim.gif", true);
        tested.activate();
        frontView(squares(tested, new float[][] { { 0, 0, 0, 4 } }));
        // At half size 4 the square covers (36, 36); at (8, 8) nothing is drawn, so the background
        // stays black.
        assertEquals(0xFFFF0000, pixel(36, 36));
        assertEquals(BLACK, pixel(8, 8));
    }

    @Test
    public void billboardTurnsToFaceTheCamera() {
        RenderScene scene = scene();
        Billboard facing = new Billboard(1, 4, 4, 2, null, null, false);
        facing.getMaterial().shading = 1;
        scene.addItem("b", facing);
        render(scene, new Vector3(-10, 0, 0));
        // Seen from -x, a square facing -z would be edge-on, so a lit centre shows the billboard
        // turned toward the camera.
        assertNotEquals(BLACK, pixel(32, 32));
        facing.renderMode = 0;
        window.canvas.fill(0);
        scene.updateTransition(0.03f);
        // After renderMode is set to 0, the next frame leaves the cleared centre black.
        assertEquals(BLACK, pixel(32, 32));
    }

    @Test
    public void m3gPipelineRunsFramesOnTheStandIn() {
        RenderScene scene = scene();
        scene.addItem("n", squares(plain(0xFF0000), new float[][] { { 0, 0, 0, 1 } }));
        scene.initPipeline(1);
        assertTrue(scene.renderer instanceof SceneRenderer);
        look(scene, new Vector3(0, 0, -10), new Vector3(0, 0, 0));
        // The second frame binds the target again, which only works after the first released it.
        scene.updateTransition(0.03f);
        scene.updateTransition(0.03f);
        // Two frames ran and the single node was counted once, so the count covers one frame only.
        assertEquals(1, ((RenderPipeline) scene.renderer).visitedCount);
    }

    @Test
    public void automaticPipelinePicksM3GWhenItIsThere() {
        RenderScene scene = scene();
        scene.initPipeline(-1);
        // Pipeline -1 follows RenderScene.m3gAvailable.
        assertEquals(RenderScene.m3gAvailable ? 1 : 0, scene.renderer.type);
    }

    @Test
    public void followModeThreeKeepsTheCameraBehindAndAboveTheTarget() {
        RenderScene scene = scene();
        scene.initPipeline(0);
        SceneCamera camera = scene.camera;
        Matrix4 body = new Matrix4();
        body.setTranslation(10, 0, 20);
        // Mode 3 with the body at (10, 0, 20) puts the camera at the body plus ten times the
        // offset (0, 3, -4): (10, 30, -20).
        camera.follow(3, body, 50, 0, new Vector3(0, 3, -4), new Vector3(0, 13, 0));
        camera.update(0.1f);
        assertEquals(10, camera.position.x, 0.01f);
        // The target's height of 13 comes from the last vector, (0, 13, 0).
        assertEquals(30, camera.position.y, 0.01f);
        assertEquals(-20, camera.position.z, 0.01f);
        assertEquals(13, camera.target.y, 0.01f);
        body.setTranslation(15, 0, 27);
        camera.update(0.1f);
        assertEquals(15, camera.position.x, 0.01f);
        // The body moved to (15, 0, 27), so the camera follows at 27 - 40 = -13, while the target
        // takes the body's z.
        assertEquals(-13, camera.position.z, 0.01f);
        assertEquals(27, camera.target.z, 0.01f);
    }
}
