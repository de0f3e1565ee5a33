/*
 * Shows one floating score image above a maze cell and animates it for one second. The constructor
 * loads three score textures and builds a hidden billboard. spawnPopup places that billboard over
 * a cell, picks the texture and resets the motion. update, called each frame with the frame time,
 * moves it and hides it once a second has passed, so a new spawn restarts the one shared popup.
 */
package unnamed;

import com.dorrenix.volcanoisland.App;

public final class ScorePopupManager {

    public App app;
    public Vector3 origin = new Vector3();
    public GameScene canvas;
    public float elapsed;
    
    // rise speed
    public float riseSpeed;
    
    // rise acceleration
    public float driftSpeed;
    
    public Billboard popupLayer;
    public SpriteNode sprite;
    
    private Vector3 workPos = new Vector3();
    private Texture[] images = new Texture[3];
    
    /**
     * Each path gets ".gif" appended; the array order matches the score-to-texture choice in
     * spawnPopup.
     */
    private static final String[] IMAGE_PATHS = { "/score50", "/score100", "/score500" };

    public ScorePopupManager(App app) {
        this.app = app;
        canvas = this.app.canvas;
        for (int i = 0; i < 3; i++) {
            images[i] = canvas.imageCache.getOrCreate(IMAGE_PATHS[i] + ".gif", true);
        }

        // The billboard stays disabled until spawnPopup enables it.
        popupLayer = new Billboard(canvas.cellSize * 0.4f, 2, 1, 2, null, null, true);
        sprite = popupLayer.getMaterial();
        sprite.shading = 1;
        popupLayer.build();
        popupLayer.enabled = false;
        popupLayer.renderMode = 2;
    }

    /** Frees textures earlier allocated on construction time */
    public final void releaseImages() {
        for (int i = 0; i < 3; i++) {
            TextureUtil.uploadTexture(images[i], false);
        }
    }

    public final void spawnPopup(int x, int y, int score) {
        elapsed = 0;
        popupLayer.enabled = true;
        riseSpeed = 20;
        driftSpeed = 20;
        canvas.maze.cellPosition(workPos, x, y);
        // The start point is 2.5 billboard heights above the cell centre.
        origin.set(workPos.x, workPos.y + popupLayer.bounds.y * 2.5f, workPos.z);
        popupLayer.transform.setTranslationFrom(origin);
        Texture texture = null;
        
        // Any score other than 50, 100 or 500 leaves the texture null.
        if (score == 50) texture = images[0];
        else if (score == 100) texture = images[1];
        else if (score == 500) texture = images[2];
        
        Label sprt = sprite;
        sprite.activeTarget = texture;
        sprt.pendingTarget = texture;	
        sprite.activate();
    }

    /** Moves the image up faster and faster while wavering, hides it after a second */
    public final void update(float delta) {
        // advance
        elapsed += delta;
        if (elapsed >= 1) {
            deactivate();
            
        } else {
            // go up faster
            riseSpeed += driftSpeed * delta;
            popupLayer.transform.getTranslation(workPos);
            
            // waver around the origin
            workPos.x = origin.x + 0.7f * MathUtil.sin(canvas.time * 20);
            workPos.y += riseSpeed * delta;			
            workPos.z = origin.z + 0.7f * MathUtil.cos(canvas.time * 20);
            popupLayer.transform.setTranslationFrom(workPos);
        }
    }

    private void deactivate() {
        popupLayer.enabled = false;
    }
}
