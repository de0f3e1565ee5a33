/*
 * Renders a scene in software, mostly in fixed-point integers. A 64×64 light table is baked once
 * from the scene lights. Each update walks the enabled nodes, culls them, picks a detail level and
 * queues the visible meshes, then sorts the queue by depth. For each mesh it loads the
 * model-to-camera matrix into the cam* fields, projects every vertex and sorts each triangle slot
 * into culled, drawn whole, or clipped at the near plane, optionally subdividing before handing it
 * to the drawer. Clipped and subdivided vertices live in patchVertexBuf, and a negative slot index
 * i refers to its entry -i-1.
 */
package unnamed;

public final class OmniRenderer extends RenderPipeline {
    public boolean leanMode;
    /**
     * Two rotation axes, lightX/Y/Z and lightU/V/W, at 2^11 per unit, set per mesh in update;
     * shadeVertex dots vertex normals with them to get shade coordinates.
     */
    public int lightX;
    public int lightY;
    public int lightZ;
    public int lightU;
    public int lightV;
    public int lightW;
    public TriangleDrawer drawer;
    /**
     * Holds vertices made by clipping and subdivision for the current frame; slots reach entry k
     * through index -(k+1), and update clears it at the end of each frame.
     */
    public ObjectQueue patchVertexBuf;
    /**
     * Nesting depth of drawSubdivided; it is reset to 0 per mesh and passed to the patch's
     * needsSubdivide test.
     */
    private int subdivDepth;
    /**
     * Near-plane mask from classifySlot (bit 1 tag, 2 column, 4 row), read by clipTriangle to
     * choose a case.
     */
    private int clipCode;
    public int screenWidth;
    public int screenHeight;
    public int viewScale;
    public int centerX;
    public int centerY;
    /**
     * True when the current surface's shading is above 2; controls whether normals are
     * interpolated and shade coordinates computed.
     */
    public boolean hasColor;
    public int vertexCount;
    public int triangleCount;
    public Vector3 nodeOffset = new Vector3();
    public Vector3 vertexOffset = new Vector3();
    public Matrix4 viewMatrix = new Matrix4();
    public Matrix4 nodeMatrix = new Matrix4();
    public Matrix4 modelMatrix = new Matrix4();
    /**
     * Model-to-camera matrix of the current mesh: rotation terms scaled by 8192 (2^13),
     * translations camTX/TY/TZ by 65536 (16.16).
     */
    public int camRX;
    public int camRY;
    public int camRZ;
    public int camTX;
    public int camUX;
    public int camUY;
    public int camUZ;
    public int camTY;
    public int camFX;
    public int camFY;
    public int camFZ;
    public int camTZ;
    /**
     * Reused output slots filled by clipTriangle, valid only until the next clipped triangle
     * overwrites them.
     */
    private NodeSlot headTriSlot = new NodeSlot();
    private NodeSlot tailTriSlot = new NodeSlot();
    private boolean clipFirst;
    private boolean clipSecond;
    /**
     * Index triples of the one or two triangles left after clipping; negative values point into
     * patchVertexBuf.
     */
    private short headStartVertex;
    private short headVertexA;
    private short headVertexB;
    private short tailStartVertex;
    private short tailVertexA;
    private short tailVertexB;
    private boolean firstValid;
    private boolean secondValid;

    /**
     * Projected screen coordinates are clamped to this range before outcodes are computed.
     */
    private int clipMin = -4096;
    private int clipMax = 4095;

    private static final int LIGHT_MAP_SIZE = 16384;

    /** Pools for temporary vertices and triangle slots. */
    public static ObjectPool vertexPool = new ObjectPool(Vertex.class, 100);
    public static ObjectPool slotPool = new ObjectPool(NodeSlot.class, 40);

    /**
     * The baker must exist before bakeLights runs, so the table is filled once here from the
     * scene's lights and ambient colour; in the shown code nothing bakes it again.
     */
    public OmniRenderer(RenderScene parent) {
        super(0, parent);
        patchVertexBuf = new ObjectQueue(256, 50, "OmniRenderer.patchVertexBuf");
        lightBaker = new LightBaker();
        bakeLights();
        drawer = new TriangleDrawer(this);
    }

    /** Release cached buffers and backend resources. */
    public final void reset() {
        // After this, patchVertexBuf and lightBaker are null and the drawer is disposed, so update
        // must not run again on this instance.
        super.reset();
        patchVertexBuf.release();

        patchVertexBuf = null;
        lightBaker = null;
        drawer.dispose();
    }

    /**
     * Two lookup tables indexed by a sampled normal's x and y on a 64×64 grid, with index (x+32) +
     * ((y+32) << 6), so bake writes entries 0 through 4095.
     */
    public LightBaker lightBaker;
    class LightBaker {
        public int[] ambientLit = new int[LIGHT_MAP_SIZE]; // Ambient plus directional light per normal sample
        public int[] directLit = new int[LIGHT_MAP_SIZE]; // Highlight term per normal sample
        /**
         * Simple omni light baking.
         */
        public final void bake(ObjectQueue lights, int ambient) {
            // One scratch vector is reused for every sample and light, so the inner loop allocates
            // nothing.
            Vector3 colorTemp = new Vector3();
            int ambientR = ColorUtil.r(ambient), ambientG = ColorUtil.g(ambient), ambientB = ColorUtil.b(ambient);
            int length = lights.count;
            int rr[] = new int[length];
            int gg[] = new int[length];
            int bb[] = new int[length];
            int rx[] = new int[length];
            int gx[] = new int[length];
            int bx[] = new int[length];
            float lightMap[] = new float[length];
            float lightMapPow[] = new float[length];

            for (int i = 0; i < length; i++) {
                LightSource l = ((LightSource) lights.get(i));
                int color = l.color;
                rr[i] = ColorUtil.r(color);
                gg[i] = ColorUtil.g(color);
                bb[i] = ColorUtil.b(color);
                color = l.specularColor;
                rx[i] = ColorUtil.r(color);
                gx[i] = ColorUtil.g(color);
                bx[i] = ColorUtil.b(color);
                // Per-light constants computed once: specular level as a 0–1 factor and exponent 1
                // / max(falloff/4096, 0.01); falloff 1024 gives 0.25 and exponent 4, while falloff
                // 0 clamps to exponent 100.
                lightMap[i] = l.specularLevel / 255.0f;
                lightMapPow[i] = l.falloff / 4096.0f;
                lightMapPow[i] = lightMapPow[i] < 0.01f ? 0.01f : lightMapPow[i];
                lightMapPow[i] = 1 / lightMapPow[i];
            }

            // Samples x and y run from -32 to 31 in steps of 1/32, so each covers -1 to 0.96875.
            float step = 1 / 32.0f;
            for (int y = -32; y < 32; y++) {
                float fy = y * step;
                for (int x = -32; x < 32; x++) {
                    int i = (x + 32) + ((y + 32) << 6);
                    float fx = x * step;
                    float fz = 1.0f - MathUtil.quantize(fx * fx + fy * fy, 30);
                    fz = fz > 0.0f ? fz : 0.0f;// Zero outside the unit circle
                    int t1 = 0, t2 = 0, t3 = 0;
                    int x1 = ambientR, y1 = ambientG, z1 = ambientB;
                    for (int j = 0; j < length; j++) {
                        LightSource l = ((LightSource) lights.get(j));
                        colorTemp.set(fx, fy, fz);

                        // Diffuse term in 0–255 from the angle between light direction and sample
                        // normal; back-facing samples clamp to 0 and add nothing.
                        int f1 = (int) (255.0f * Vector3.dotNormalized(l.direction, colorTemp));//light dot normal
                        f1 = f1 > 0 ? f1 : 0;

                        // Shifting by 8 scales colour by f1/256, so a full 255 channel facing the
                        // light head-on adds 254.
                        x1 += (rr[j] * f1) >> 8;
                        y1 += (gg[j] * f1) >> 8;
                        z1 += (bb[j] * f1) >> 8;

                        // The exponent is truncated to an int before pow, so an exponent of 2.5
                        // acts as 2.
                        float f2 = lightMap[j] * MathUtil.pow(f1 / 255.0f, (int) lightMapPow[j]);

                        t1 += (int) (rx[j] * f2);
                        t2 += (int) (gx[j] * f2);
                        t3 += (int) (bx[j] * f2);
                    }
                    // Ambient plus every light can exceed a byte, so each channel is capped at 255
                    // before packing.
                    x1 = (x1 < 255) ? x1 : 255;
                    y1 = (y1 < 255) ? y1 : 255;
                    z1 = (z1 < 255) ? z1 : 255;

                    t1 = (t1 < 255) ? t1 : 255;
                    t2 = (t2 < 255) ? t2 : 255;
                    t3 = (t3 < 255) ? t3 : 255;

                    ambientLit[i] = ColorUtil.rgb(x1, y1, z1);
                    directLit[i] = ColorUtil.rgb(t1, t2, t3);
                }
            }
            System.gc();
        }
    }

    public final void render(RenderNode node) {
    }

    private void bakeLights() {
        lightBaker.bake(scene.lights, scene.ambientColor);
    }

    /**
     * Builds and draws one frame: visibility and depth sorting of meshes first, then per-mesh
     * projection, classification, clipping, subdivision and drawing, then clearing the frame's
     * queues and flushing the drawer.
     */
    @SuppressWarnings("unchecked")
    public final void update(float delta) {
        // The frame counter advances only when time passes; a zero or negative delta redraws
        // without counting a new frame.
        if (delta > 0) {
            frameCounter++;
        }
        // Clearing the current surface makes the first drawn mesh always call setSurface.
        sprite = null;
        scene.paintBackground();
        drawer.begin();
        SceneCamera cam = scene.camera;
        screenWidth = cam.screenWidth;
        screenHeight = cam.screenHeight;
        centerX = this.screenWidth >> 1;
        centerY = this.screenHeight >> 1;
        viewScale = cam.getScreenRatio();
        viewMatrix.set(cam.getViewMatrix());
        // Near and far distances become 16.16 fixed point to compare directly with camera-space
        // vertex z.
        nearLimit = (int) (cam.nearDist * 65536.0F);
        farLimit = (int) (cam.farDist * 65536.0F);
        visitedCount = 0;
        vertexCount = 0;
        triangleCount = 0;
        for (int i = 0, s1 = scene.groups.count; i < s1; i++) {
            RenderNode item = (RenderNode) scene.groups.get(i);
            if (!item.enabled) { // 完全无视
                continue;
            }
            item.update(delta, frameCounter);
            // The node's world translation goes to offset before the camera product, so offset
            // stays independent of the view.
            item.transform.getTranslation(item.offset);
            item.worldMatrix.setProduct(viewMatrix, item.transform);
            if (item.renderMode != 0) {
                RenderPipeline.applyCamera(item.renderMode, viewMatrix, item.transform, item.worldMatrix);
            }
            item.worldMatrix.getTranslation(nodeOffset);
            // cullMode 1 tests the whole node once with its radius; cullMode 2 tests each mesh
            // separately below.
            if (item.cullMode == 1 && isCulled(nodeOffset, item.cullRadius)) {
                continue;
            }
            visitedCount++;
            ObjectQueue meshList = item.meshes;
            int s2 = meshList.count;
            float alt;
            int lodIndex;
            // The level comes from depth over lodDistance, truncated, minus one: a depth of 25
            // with lodDistance 10 gives 2.5, then 2, then index 1; any ratio below 1 gives -1 and
            // keeps the base meshes.
            if ((item.lodLevels != null) && (lodIndex = (int) Math.abs(alt = nodeOffset.z / item.lodDistance) - 1) >= 0) {
                // Beyond the last level the farthest one is reused instead of indexing past the
                // array.
                if (lodIndex >= item.lodCount) {
                    lodIndex = item.lodCount - 1;
                }
                meshList = item.lodLevels[lodIndex];
                s2 = meshList.count;
            }
            for (int j = 0, s = s2; j < s; j++) {
                Mesh mesh = (Mesh) meshList.get(j);
                if (!mesh.active) continue;
                SpriteNode mat = mesh.material;
                boolean opaque = ((mat.transparency == 0) && ((mat.activeTarget == null) || (mat.activated)));
                modelMatrix.setProduct(item.worldMatrix, mesh.transform);
                modelMatrix.transformTo(mesh.center, vertexOffset);
                // Depth key at one decimal; opaque meshes store 65536 minus it, so under the same
                // sort they order by depth opposite to the others.
                mesh.sortKey = (int) (vertexOffset.z * 10);
                if (opaque) {
                    mesh.sortKey = 65536 - mesh.sortKey;
                }
                if (item.cullMode == 2 && isCulled(vertexOffset, mesh.cullRadius)) {
                    continue;
                }
                objectQueue.add(mesh);
            }
        }
        int s;
        // The assignment runs even when the test fails, so s is 0 for an empty queue and the draw
        // loop below is skipped.
        if ((s = objectQueue.count) != 0) {
            sortByDepth(objectQueue.items, objectQueue.offset, 0, s - 1);
        }

        RenderNode work;
        SpriteNode surface;

        // First try faster rendering
        boolean first = true;
        drawer.fastPath = true;

        for (int i = 0; i < s; i++) {
            Mesh mesh = (Mesh) objectQueue.get(i);
            surface = mesh.material;

            boolean lit = (surface.shading > 2);
            // Normals are computed on demand the first time a lit mesh is drawn.
            if (lit && (mesh.vertexNormals == null)) {
                mesh.computeNormals();
            }

            boolean opaque = ((surface.transparency == 0) && ((surface.activeTarget == null) || (surface.activated)));

            // fastPath is decided by the first surface in sorted order that is not in the inverted
            // group. It stays on only when that surface's shading is 1 or 3.
            if ((first) && (!opaque)) {
                if ((surface.shading == 1) || (surface.shading == 3)) {
                } else {
                    drawer.fastPath = false;
                }
                first = false;
            }
            hasColor = (surface.shading > 2);

            work = mesh.owner;

            nodeMatrix.setProduct(work.transform, mesh.transform);
            modelMatrix.setProduct(work.worldMatrix, mesh.transform);

            // 预放大
            camRX = (int) (modelMatrix.m00 * 8192.0f);
            camRY = (int) (modelMatrix.m01 * 8192.0f);
            camRZ = (int) (modelMatrix.m02 * 8192.0f);
            camTX = (int) (modelMatrix.m03 * 65536.0f);

            camUX = (int) (modelMatrix.m10 * 8192.0f);
            camUY = (int) (modelMatrix.m11 * 8192.0f);
            camUZ = (int) (modelMatrix.m12 * 8192.0f);
            camTY = (int) (modelMatrix.m13 * 65536.0f);

            camFX = (int) (modelMatrix.m20 * 8192.0f);
            camFY = (int) (modelMatrix.m21 * 8192.0f);
            camFZ = (int) (modelMatrix.m22 * 8192.0f);
            camTZ = (int) (modelMatrix.m23 * 65536.0f);

            // Both branches give axes at 2^11 per unit: camRX >> 2 is 2^13 / 4, and nodeMatrix ×
            // 65536 >> 5 is 2^16 / 32.
            if (visible) {// Light axes taken from the camera-space matrix
                lightX = camRX >> 2;
                lightY = camRY >> 2;
                lightZ = camRZ >> 2;
                lightU = camUX >> 2;
                lightV = camUY >> 2;
                lightW = camUZ >> 2;
            } else {
                lightX = ((int) (nodeMatrix.m00 * 65536.0f)) >> 5;
                lightY = ((int) (nodeMatrix.m01 * 65536.0f)) >> 5;
                lightZ = ((int) (nodeMatrix.m02 * 65536.0f)) >> 5;
                lightU = ((int) (nodeMatrix.m10 * 65536.0f)) >> 5;
                lightV = ((int) (nodeMatrix.m11 * 65536.0f)) >> 5;
                lightW = ((int) (nodeMatrix.m12 * 65536.0f)) >> 5;
            }

            if (sprite != surface) {// Switch surfaces only when it changes
                sprite = surface;
                drawer.setSurface(surface);
            }

            ObjectQueue patchVertices = mesh.vertices;
            // Every vertex of the mesh is projected and flagged before any slot is classified,
            // because classifySlot reads their outcodes and camera coordinates.
            for (int j = 0, s3 = patchVertices.count; j < s3; j++) {
                transformVertex((Vertex) patchVertices.get(j));
            }
            vertexCount += patchVertices.count;

            ObjectQueue slots = mesh.slots;
            int count = slots.count;
            int begin = mesh.from;
            int end = mesh.to;
            // from and to select a slot range with to exclusive; if either is negative all slots
            // are drawn.
            if (begin >= 0 && end >= 0) {
                // Example: from 8, to 2, 10 slots gives end 12, so j runs 8 to 11 and reads slots
                // 8, 9, 0 and 1.
                if (end < begin) {// Range wraps past the end of the list
                    end += count;
                }
            } else {
                begin = 0;
                end = count;
            }

            subdivDepth = 0;
            PatchInfo info = mesh.patch;
            // Slots here index only mesh vertices; slots with negative indices are made later and
            // go straight to drawSubdivided or the drawer.
            for (int j = begin; j < end; j++) {
                NodeSlot slot = (NodeSlot) slots.get(j < count ? j : j - count);
                clipCode = classifySlot(mesh, slot);
                if (clipCode == -1) {
                    continue;
                }
                if (clipCode == 0) {
                    if (info != null) {
                        drawSubdivided(mesh, slot);
                    } else {
                        drawer.drawSlot(mesh, slot);
                    }
                } else {
                    int clipState = clipTriangle(mesh, slot, headTriSlot, tailTriSlot);
                    if (info != null) {
                        if ((clipState & 1) != 0) {
                            drawSubdivided(mesh, headTriSlot);
                        }
                        if ((clipState & 2) != 0) {
                            drawSubdivided(mesh, tailTriSlot);
                        }
                    } else {
                        if ((clipState & 1) != 0) {
                            drawer.drawSlot(mesh, headTriSlot);
                        }
                        if ((clipState & 2) != 0) {
                            drawer.drawSlot(mesh, tailTriSlot);
                        }
                    }
                }
                // Counts every slot that passed classification, including clipped ones for which
                // clipTriangle produced nothing.
                triangleCount++;
            }

        }
        // fastPath returns to its default so a later frame starts from the same state.
        drawer.fastPath = true;
        objectQueue.clearItems(false);
        patchVertexBuf.clearItems(false);

        drawer.flush();// Render off
    }

    /**
     * Culls a bounding sphere against depth limits and a depth-proportional side bound, all in
     * 16.16.
     */
    private boolean isCulled(Vector3 pos, float radius) {
        // Radius is padded by 10%; radius 1 gives rr = 72089.
        int rr = (int) ((radius * 1.1f) * 65536);
        int dz = (int) (pos.z * 65536.0f);
        if ((dz > farLimit + rr) || (dz < nearLimit - rr)) {
            return true;
        }
        int dx = (int) (pos.x * 65536.0f);
        int dy = (int) (pos.y * 65536.0f);
        int sr = scene.camera.scaleDivisor;
        // Half-width grows with depth: a centre 10 units away with rr 72089 gives (727449 >> 10) =
        // 710, times scaleDivisor, compared with |x| or |y| minus the radius.
        int depth = dz + rr;
        int bound = (Math.abs(depth) >> 10) * sr;
        dx = Math.abs(dx) - rr;
        dy = Math.abs(dy) - rr;
        return ((dx > bound) || (dy > bound));
    }

    /**
     * Cuts a triangle with one or two vertices behind the near plane into what stays in front. The
     * two new points go into patchVertexBuf. A single remaining vertex leaves one triangle, flag
     * 1; two remaining vertices leave a quad split into two triangles, flags 1 and 2. Returns 0
     * when an edge is too shallow to clip, and then neither output slot is touched.
     */
    private int clipTriangle(Mesh patch, NodeSlot slot, NodeSlot t1, NodeSlot t2) {
        Vertex q1 = (Vertex) vertexPool.obtain();// New points
        Vertex q2 = (Vertex) vertexPool.obtain();
        ObjectQueue patchVertices = patch.vertices;
        Vertex tagVertex = (Vertex) patchVertices.get(slot.tag);
        Vertex colVertex = (Vertex) patchVertices.get(slot.column);
        Vertex rowVertex = (Vertex) patchVertices.get(slot.row);

        // Index that will refer to q1 once it is appended, with q2 at one less; with 4 buffered
        // vertices q1 becomes entry 4 (index -5) and q2 entry 5 (index -6).
        short searchIndex = (short) -(this.patchVertexBuf.count + 1);
        switch (clipCode) {
            case 1: {// tag vertex behind the near plane
                // Each clipEdge call passes the front vertex first and the one behind second, so
                // the new point lies between them on the near plane.
                this.clipFirst = clipEdge(colVertex, tagVertex, q1, nearLimit, hasColor);
                this.clipSecond = clipEdge(rowVertex, tagVertex, q2, nearLimit, hasColor);
                // The quad q1, column, row, q2 becomes (q1, column, row) and (q2, q1, row),
                // keeping the slot's vertex order.
                this.firstValid = true;// The remaining quad is split into two triangles
                this.headStartVertex = searchIndex;
                this.headVertexA = slot.column;
                this.headVertexB = slot.row;
                this.secondValid = true;
                this.tailStartVertex = (short) (searchIndex - 1);
                this.tailVertexA = searchIndex;
                this.tailVertexB = slot.row;
                break;
            }
            case 2: {// col vertex behind the near plane
                this.clipFirst = clipEdge(rowVertex, colVertex, q1, nearLimit, hasColor);
                this.clipSecond = clipEdge(tagVertex, colVertex, q2, nearLimit, hasColor);
                this.firstValid = true;// The remaining quad is split into two triangles
                this.headStartVertex = searchIndex;
                this.headVertexA = slot.row;
                this.headVertexB = slot.tag;
                this.secondValid = true;
                this.tailStartVertex = (short) (searchIndex - 1);
                this.tailVertexA = searchIndex;
                this.tailVertexB = slot.tag;
                break;
            }
            case 3: {// tag and col vertices behind the near plane
                this.clipFirst = clipEdge(rowVertex, colVertex, q1, nearLimit, hasColor);
                this.clipSecond = clipEdge(rowVertex, tagVertex, q2, nearLimit, hasColor);
                this.firstValid = true;// A single triangle remains
                this.headStartVertex = slot.row;
                this.headVertexA = (short) (searchIndex - 1);
                this.headVertexB = searchIndex;
                this.secondValid = false;
                break;
            }
            case 4: {// row vertex behind the near plane
                this.clipFirst = clipEdge(tagVertex, rowVertex, q1, nearLimit, hasColor);
                this.clipSecond = clipEdge(colVertex, rowVertex, q2, nearLimit, hasColor);
                this.firstValid = true;// The remaining quad is split into two triangles
                this.headStartVertex = searchIndex;
                this.headVertexA = slot.tag;
                this.headVertexB = slot.column;
                this.secondValid = true;
                this.tailStartVertex = (short) (searchIndex - 1);
                this.tailVertexA = searchIndex;
                this.tailVertexB = slot.column;
                break;
            }
            case 5: {// tag and row vertices behind the near plane
                this.clipFirst = clipEdge(colVertex, tagVertex, q1, nearLimit, hasColor);
                this.clipSecond = clipEdge(colVertex, rowVertex, q2, nearLimit, hasColor);

                this.firstValid = true;// A single triangle remains
                this.headStartVertex = slot.column;
                this.headVertexA = (short) (searchIndex - 1);
                this.headVertexB = searchIndex;
                this.secondValid = false;
                break;
            }
            case 6: {// col and row vertices behind the near plane
                this.clipFirst = clipEdge(tagVertex, rowVertex, q1, nearLimit, hasColor);
                this.clipSecond = clipEdge(tagVertex, colVertex, q2, nearLimit, hasColor);
                this.firstValid = true;// A single triangle remains
                this.headStartVertex = slot.tag;
                this.headVertexA = (short) (searchIndex - 1);
                this.headVertexB = searchIndex;

                this.secondValid = false;
                break;
            }
            default: {
                return 0;
            }
        }

        // If either edge fails, neither new point is transformed or added to the buffer.
        if (!this.clipFirst || !this.clipSecond) {
            return 0;
        }
        // Clipped points carry flag 64, so transformVertex only projects them; their camera
        // coordinates already come from clipEdge.
        transformVertex(q1);
        shadeVertex(q1);
        transformVertex(q2);
        shadeVertex(q2);
        this.patchVertexBuf.add(q1);
        this.patchVertexBuf.add(q2);
        int out = 0;
        // The face normal in value, x and y is copied so the pieces keep the source triangle's
        // back-face and shading data.
        int value = slot.value;
        int vx = slot.x;
        int vy = slot.y;
        if (this.firstValid) {
            t1.tag = this.headStartVertex;
            t1.column = this.headVertexA;
            t1.row = this.headVertexB;
            t1.value = value;
            t1.x = vx;
            t1.y = vy;
            out = 1;
        }
        if (this.secondValid) {
            t2.tag = this.tailStartVertex;
            t2.column = this.tailVertexA;
            t2.row = this.tailVertexB;
            t2.value = value;
            t2.x = vx;
            t2.y = vy;
            out |= 2;
        }
        return out;
    }

    /**
     * Either draws the triangle or splits it into four through its edge midpoints and recurses,
     * for as long as the mesh's patch asks for more depth.
     */
    private void drawSubdivided(Mesh mesh, NodeSlot slot) {
        short tag = slot.tag, col = slot.column, row = slot.row;
        ObjectQueue vertices = mesh.vertices;
        ObjectQueue patchVertices = this.patchVertexBuf;

        // Nonnegative indices read mesh vertices, negative ones the frame buffer; index -3 reads
        // buffer entry 2.
        Vertex tagVertex = tag >= 0 ? (Vertex) vertices.get(tag) : (Vertex) patchVertices.get(-tag - 1);
        Vertex colVertex = col >= 0 ? (Vertex) vertices.get(col) : (Vertex) patchVertices.get(-col - 1);
        Vertex rowVertex = row >= 0 ? (Vertex) vertices.get(row) : (Vertex) patchVertices.get(-row - 1);

        if (mesh.patch.needsSubdivide(this.subdivDepth)) {
            this.subdivDepth++;
            // mid0, mid1 and mid2 land at searchIndex, searchIndex-1 and searchIndex-2, which the
            // child slots below refer to.
            short searchIndex = (short) -(this.patchVertexBuf.count + 1);

            Vertex mid0 = (Vertex) vertexPool.obtain();
            Vertex mid1 = (Vertex) vertexPool.obtain();
            Vertex mid2 = (Vertex) vertexPool.obtain();
            setMidpoint(tagVertex, colVertex, mid0, hasColor);
            setMidpoint(colVertex, rowVertex, mid1, hasColor);
            setMidpoint(rowVertex, tagVertex, mid2, hasColor);
            transformVertex(mid0);
            shadeVertex(mid0);
            transformVertex(mid1);
            shadeVertex(mid1);
            transformVertex(mid2);
            shadeVertex(mid2);
            this.patchVertexBuf.add(mid0);
            this.patchVertexBuf.add(mid1);
            this.patchVertexBuf.add(mid2);
            int value = slot.value;

            // The four children are (tag, mid0, mid2), (column, mid1, mid0), (row, mid2, mid1) and
            // the centre (mid0, mid1, mid2).
            NodeSlot head = (NodeSlot) slotPool.obtain();
            head.tag = slot.tag;
            head.column = searchIndex;
            head.row = (short) (searchIndex - 2);
            head.value = value;
            head.x = slot.x;
            head.y = slot.y;

            NodeSlot tail = (NodeSlot) slotPool.obtain();
            tail.tag = slot.column;
            tail.column = (short) (searchIndex - 1);
            tail.row = searchIndex;
            tail.value = value;
            tail.x = slot.x;
            tail.y = slot.y;

            NodeSlot left = (NodeSlot) slotPool.obtain();
            left.tag = slot.row;
            left.column = (short) (searchIndex - 2);
            left.row = (short) (searchIndex - 1);
            left.value = value;
            left.x = slot.x;
            left.y = slot.y;

            NodeSlot right = (NodeSlot) slotPool.obtain();
            right.tag = searchIndex;
            right.column = (short) (searchIndex - 1);
            right.row = (short) (searchIndex - 2);
            right.value = value;
            right.x = slot.x;
            right.y = slot.y;

            drawSubdivided(mesh, head);
            drawSubdivided(mesh, tail);
            drawSubdivided(mesh, left);
            drawSubdivided(mesh, right);

            // After drawing, each child's tag is overwritten with -32768.
            head.tag = -32768;
            tail.tag = -32768;
            left.tag = -32768;
            right.tag = -32768;
            this.subdivDepth--;
            return;
        } else {
            drawer.drawSlot(mesh, slot);
        }
    }

    /**
     * Puts a vertex into camera space and screen space and sets outcode flags: 1 left, 2 right, 4
     * above, 8 below, 16 nearer than the near limit, 32 beyond the far limit. It also marks the
     * vertex as not yet shaded.
     */
    private void transformVertex(Vertex vtx) {
        // This sentinel tells classifySlot that shadeVertex has not run yet; shadeVertex replaces
        // it with the integer depth.
        vtx.depthKey = 0x80000000;
        // Flag 64 marks vertices built by setMidpoint or clipEdge, which already hold camera
        // coordinates and skip the matrix step.
        if (vtx.flags != 64) {
            int x = vtx.x >> 9;
            int y = vtx.y >> 9;
            int z = vtx.z >> 9;
            vtx.cx = ((camRX * x + camRY * y + camRZ * z) >> 4) + camTX;
            vtx.cy = ((camUX * x + camUY * y + camUZ * z) >> 4) + camTY;
            vtx.cz = ((camFX * x + camFY * y + camFZ * z) >> 4) + camTZ;
            // A vertex behind the near plane keeps flags exactly 16 and is not projected;
            // classifySlot tests for that exact value.
            if (vtx.cz < nearLimit) {
                vtx.flags = 16;
                return;
            }
        }
        // Both operands are shifted by 5 before the perspective divide, and y is negated so larger
        // camera y goes up the screen.
        vtx.sx = (vtx.cx >> 5) * viewScale / (vtx.cz >> 5);
        vtx.sy = (-((vtx.cy >> 5) * viewScale / (vtx.cz >> 5)));
        vtx.sx = vtx.sx + centerX;
        vtx.sy = vtx.sy + centerY;
        if (vtx.sx > clipMax) {
            vtx.sx = clipMax;
        } else if (vtx.sx < clipMin) {
            vtx.sx = clipMin;
        }
        if (vtx.sy > clipMax) {
            vtx.sy = clipMax;
        } else if (vtx.sy < clipMin) {
            vtx.sy = clipMin;
        }
        vtx.flags = 0;
        if (vtx.sx < 0) {
            vtx.flags |= 1;
        } else if (vtx.sx > screenWidth) {
            vtx.flags |= 2;
        }
        if (vtx.sy < 0) {
            vtx.flags |= 4;
        } else if (vtx.sy > screenHeight) {
            vtx.flags |= 8;
        }
        if (vtx.cz < nearLimit) {
            vtx.flags |= 16;
        } else if (vtx.cz > farLimit) {
            vtx.flags |= 32;
        }
    }

    /**
     * Maps the vertex normal onto the two light axes. The results are centred on 127 and span
     * about ±127, and the vertex depth is recorded.
     */
    private void shadeVertex(Vertex vtx) {
        if (hasColor) { // Shading coordinates from the vertex normal
            int ux = vtx.nx >> 5;
            int uy = vtx.ny >> 5;
            int uz = vtx.nz >> 5;
            // A normal at 65536 per unit becomes 2048, times axes at 2048, shifted 6, giving 65536
            // for a unit dot product.
            vtx.shadeU = (lightX * ux + lightY * uy + lightZ * uz) >> 6;
            vtx.shadeV = (lightU * ux + lightV * uy + lightW * uz) >> 6;
            // (s << 7) - s is 127 × s; the shift by 16 then maps a unit dot product of 65536 to
            // 127, so the range is 0 to 254.
            vtx.shadeU = (((vtx.shadeU << 7) - vtx.shadeU) >> 16) + 127;
            vtx.shadeV = (((vtx.shadeV << 7) - vtx.shadeV) >> 16) + 127;
        }
        vtx.depthKey = vtx.cz >> 16;
    }

    /**
     * Returns -1 for a triangle that needs no drawing, else a near-plane mask: 0 to draw as is, or
     * bits 1, 2 and 4 for tag, column and row vertices behind the plane. Visible triangles get
     * their vertices shaded here, once each.
     */
    private int classifySlot(Mesh patch, NodeSlot slot) {
        Vertex t1, t2, t3;
        ObjectQueue patchVertices = patch.vertices;
        t1 = (Vertex) patchVertices.get(slot.tag);
        t2 = (Vertex) patchVertices.get(slot.column);
        t3 = (Vertex) patchVertices.get(slot.row);

        int flags1 = t1.flags;
        int flags2 = t2.flags;
        int flags3 = t3.flags;

        // Sharing an outcode bit means all three lie beyond the same plane, so no part can be on
        // screen.
        if ((flags1 & flags2 & flags3) != 0) {// All three vertices outside the same clip plane
            return -1;
        }

        SpriteNode itemColor = patch.material;
        boolean visible = true;

        // The slot's value, x and y are read as the face normal and rotated into camera space with
        // the current mesh's matrix.
        int nx1 = slot.value >> 5;
        int ny1 = slot.x >> 5;
        int nz1 = slot.y >> 5;
        if (!itemColor.doubleSided) {
            int dt1 = (camRX * nx1 + camRY * ny1 + camRZ * nz1) >> 16;
            int dt2 = (camUX * nx1 + camUY * ny1 + camUZ * nz1) >> 16;
            int dt3 = (camFX * nx1 + camFY * ny1 + camFZ * nz1) >> 16;
            int u = ((t1.cx >> 5) * dt1) + ((t1.cy >> 5) * dt2) + ((t1.cz >> 5) * dt3);
            // Visibility is the sign of the rotated normal's dot product with the tag vertex's
            // camera position; double-sided materials skip the test.
            visible = u > 0;
        }
        if (visible) {
            if (t1.depthKey == 0x80000000) {
                shadeVertex(t1);
            }
            if (t2.depthKey == 0x80000000) {
                shadeVertex(t2);
            }
            if (t3.depthKey == 0x80000000) {
                shadeVertex(t3);
            }
            int mask = 0;
            if (flags1 == 16) {
                mask |= 1;
            }
            if (flags2 == 16) {
                mask |= 2;
            }
            if (flags3 == 16) {
                mask |= 4;
            }
            return mask;
        }
        return -1;
    }

    /**
     * Average of two vertices in camera space, used for subdivision; flag 64 makes transformVertex
     * project it without transforming it again.
     */
    private static void setMidpoint(Vertex v1, Vertex v2, Vertex out, boolean hasNormal) {
        out.u = (v1.u + v2.u) >> 1;
        out.v = (v1.v + v2.v) >> 1;
        out.cx = (v1.cx + v2.cx) >> 1;
        out.cy = (v1.cy + v2.cy) >> 1;
        out.cz = (v1.cz + v2.cz) >> 1;
        if (hasNormal) {
            out.nx = (v1.nx + v2.nx) >> 1;
            out.ny = (v1.ny + v2.ny) >> 1;
            out.nz = (v1.nz + v2.nz) >> 1;
        }
        out.flags = 64;
    }

    /**
     * Finds where an edge meets depth z1, with t in 1/32 steps: v1.cz 100000, v2.cz 20000, z1
     * 65536 gives t = -1102848 / -80000 = 13.
     */
    private static boolean clipEdge(Vertex v1, Vertex v2, Vertex out, int z1, boolean hasNormal) {
        int dz = v2.cz - v1.cz;
        // Edges whose depth change is under 4096 (1/16 in 16.16) are refused, which keeps the
        // divisor away from zero.
        if ((Math.abs(dz) < 4096) || (dz == 0)) {
            return false;
        }
        int t = ((z1 - v1.cz) << 5) / dz;
        out.cx = v1.cx + (((v2.cx - v1.cx) * t) >> 5);
        out.cy = v1.cy + (((v2.cy - v1.cy) * t) >> 5);
        // z is set exactly to z1 rather than interpolated, so the new point lands on the near
        // limit and is not flagged as behind it.
        out.cz = z1;
        out.u = v1.u + (((v2.u - v1.u) * t) >> 5);
        out.v = v1.v + (((v2.v - v1.v) * t) >> 5);
        if (hasNormal) {
            out.nx = v1.nx + (((v2.nx - v1.nx) * t) >> 5);
            out.ny = v1.ny + (((v2.ny - v1.ny) * t) >> 5);
            out.nz = v1.nz + (((v2.nz - v1.nz) * t) >> 5);
        }
        out.flags = 64;
        return true;
    }
}
