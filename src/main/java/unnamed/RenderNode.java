package unnamed;

/**
 * A node of a RenderScene: meshes and their materials under one transform. The renderers draw the
 * active meshes of each enabled node, with renderMode 2 turning the node to face the camera.
 */
public class RenderNode extends AbstractResource {
    public Matrix4 transform = new Matrix4();
    /** View times transform, written by the renderer each frame. */
    public Matrix4 worldMatrix = new Matrix4();
    /** Translation of transform, written by the renderer each frame. */
    public Vector3Math offset = new Vector3Math();
    /** 0 as placed, 1 keeping only the heading toward the camera, 2 facing the camera. */
    public int renderMode;
    /** 0 never culled, 1 culled as a whole, 2 culled mesh by mesh. */
    public int cullMode = 1;
    public float cullRadius;
    public ObjectQueue meshes = new ObjectQueue(2, "RenderNode.meshes");
    /** Materials of the meshes. */
    public ObjectQueue surfaces = new ObjectQueue(2, "RenderNode.surfaces");
    public ObjectQueue[] lodLevels;
    public float lodDistance;
    public int lodCount;
    /** Full extent of the geometry on each axis. */
    public Vector3 bounds = new Vector3();
    /** Half size given to setSize. */
    public float size;
    /** Set for a renderer with a depth buffer of its own (M3G), whose meshes need their buffers. */
    public boolean depthTest;
    /** Centre of the bounds. */
    private Vector3 middle = new Vector3();
    private static Matrix4 tmpMatrix = new Matrix4();

    /** Advances the running texture animations of the materials, once per frame stamp. */
    public void update(float dt, int frame) {
        for (int i = 0; i < surfaces.count; i++) {
            Texture texture = ((SpriteNode) surfaces.get(i)).pendingTarget;
            if (texture != null) texture.animate(dt, frame);
        }
    }

    public final void addMaterial(String name, SpriteNode material) {
        material.text.setString(name);
        surfaces.add(material);
    }

    public final void addMesh(String name, Mesh mesh) {
        mesh.name = name;
        mesh.owner = this;
        mesh.compile();
        meshes.add(mesh);
    }

    public final Mesh getMesh() {
        return (Mesh) meshes.get(0);
    }

    public final SpriteNode getMaterial() {
        return (SpriteNode) surfaces.get(0);
    }

    /**
     * Centres the geometry on the origin and scales it evenly so that its larger half-extent in x
     * and z becomes half.
     */
    public final void setSize(float half) {
        computeBounds();
        float scale = half / (0.5F * Math.max(bounds.x, bounds.z));
        for (int i = 0; i < meshes.count; i++) {
            Mesh mesh = (Mesh) meshes.get(i);
            Vector3 c = middle;
            IntList p = mesh.positions;
            for (int j = 0; j < p.size; j += 3) {
                p.data[p.offset + j] = (int) ((p.data[p.offset + j] / 65536.0F - c.x) * scale * 65536.0F);
                p.data[p.offset + j + 1] = (int) ((p.data[p.offset + j + 1] / 65536.0F - c.y) * scale * 65536.0F);
                p.data[p.offset + j + 2] = (int) ((p.data[p.offset + j + 2] / 65536.0F - c.z) * scale * 65536.0F);
            }
            mesh.compile();
        }
        size = half;
    }

    /** Sets bounds to the extent of all meshes, and cullRadius to half its diagonal. */
    public final void computeBounds() {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        for (int i = 0; i < meshes.count; i++) {
            Mesh mesh = (Mesh) meshes.get(i);
            for (int j = 0; j < mesh.vertices.count; j++) {
                Vertex v = (Vertex) mesh.vertices.get(j);
                minX = Math.min(minX, v.x / 65536.0F);
                minY = Math.min(minY, v.y / 65536.0F);
                minZ = Math.min(minZ, v.z / 65536.0F);
                maxX = Math.max(maxX, v.x / 65536.0F);
                maxY = Math.max(maxY, v.y / 65536.0F);
                maxZ = Math.max(maxZ, v.z / 65536.0F);
            }
        }
        bounds.set(maxX - minX, maxY - minY, maxZ - minZ);
        middle.set((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
        cullRadius = 0.5F * (float) Math.sqrt(bounds.lengthSquared());
    }

    /** Compiles the meshes again, makes sure of the materials' textures and measures the bounds. */
    public final void build() {
        for (int i = 0; i < meshes.count; i++) {
            ((Mesh) meshes.get(i)).compile();
        }
        for (int i = 0; i < surfaces.count; i++) {
            ((SpriteNode) surfaces.get(i)).activate();
        }
        computeBounds();
    }

    /** A node with its own transform and meshes that share this node's geometry and materials. */
    public RenderNode duplicate() {
        RenderNode copy = new RenderNode();
        copy.transform.set(transform);
        copy.renderMode = renderMode;
        copy.cullMode = cullMode;
        copy.cullRadius = cullRadius;
        copy.size = size;
        copy.bounds.set(bounds);
        for (int i = 0; i < surfaces.count; i++) {
            copy.surfaces.add(surfaces.get(i));
        }
        for (int i = 0; i < meshes.count; i++) {
            Mesh mesh = ((Mesh) meshes.get(i)).duplicate();
            mesh.owner = copy;
            copy.meshes.add(mesh);
        }
        return copy;
    }

    /**
     * Takes over the child's meshes, each placed by the child's transform, and its materials. The
     * child's own facing mode no longer applies.
     */
    public final void addChild(RenderNode child) {
        for (int i = 0; i < child.meshes.count; i++) {
            Mesh mesh = (Mesh) child.meshes.get(i);
            tmpMatrix.setProduct(child.transform, mesh.transform);
            mesh.transform.set(tmpMatrix);
            mesh.owner = this;
            meshes.add(mesh);
        }
        for (int i = 0; i < child.surfaces.count; i++) {
            if (surfaces.indexOf(child.surfaces.get(i)) == -1) surfaces.add(child.surfaces.get(i));
        }
    }

    /** Drops the pipeline-specific buffers of the meshes. */
    public final void reload(boolean reload) {
        for (int i = 0; reload && i < meshes.count; i++) {
            ((Mesh) meshes.get(i)).vertexBuffer = null;
        }
    }

    /** Set for the M3G pipeline, whose meshes then get their vertex and index buffers. */
    public final void setDepthTest(boolean depthTest) {
        this.depthTest = depthTest;
        for (int i = 0; depthTest && i < meshes.count; i++) {
            Mesh mesh = (Mesh) meshes.get(i);
            if (mesh.vertexBuffer == null) mesh.buildBuffers();
        }
    }

    /** Frees the meshes and the materials with their textures. Safe to call again. */
    public void close() {
        if (meshes != null) {
            for (int i = 0; i < meshes.count; i++) {
                ((Mesh) meshes.get(i)).dispose();
            }
            for (int i = 0; i < surfaces.count; i++) {
                ((SpriteNode) surfaces.get(i)).clearText();
            }
            meshes.release();
            surfaces.release();
            meshes = null;
        }
        super.close();
    }
}
