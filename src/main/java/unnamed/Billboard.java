package unnamed;

/**
 * A node of one quad of scale * width by scale * height, centred on the origin in the xy plane and
 * facing -z, textured across its whole surface.
 */
public final class Billboard extends RenderNode {

    public Billboard(float scale, int width, int height, int renderMode, Texture texture, Texture alphaTexture, boolean doubleSided) {
        this.renderMode = renderMode;
        SpriteNode material = new SpriteNode();
        material.pendingTarget = texture;
        material.activeTarget = alphaTexture;
        material.doubleSided = doubleSided;
        material.activate();
        addMaterial("billboard", material);
        float w = scale * width * 0.5F;
        float h = scale * height * 0.5F;
        Mesh mesh = new Mesh();
        mesh.addVertex(-w, -h, 0, (short) 0, (short) 255);
        mesh.addVertex(w, -h, 0, (short) 255, (short) 255);
        mesh.addVertex(-w, h, 0, (short) 0, (short) 0);
        mesh.addVertex(w, h, 0, (short) 255, (short) 0);
        mesh.addTriangle(0, 1, 2);
        mesh.addTriangle(1, 3, 2);
        mesh.material = material;
        addMesh("billboard", mesh);
        computeBounds();
    }
}
