package unnamed;

import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Triangles of one material under the mesh's own transform. The geometry is built with addVertex
 * and addTriangle; compile makes the software renderer's vertices and triangle slots from it, and
 * buildBuffers the M3G vertex and index buffers. A duplicate shares all of these.
 */
public final class Mesh {
    private static final float FIXED = 65536.0F;

    public String name;
    /** x, y and z of each vertex, 16.16 fixed point. */
    public IntList positions;
    /** u and v of each vertex, 0..255 across the texture. */
    public ShortList texCoords;
    /** Three vertex indices per triangle. */
    public ShortList triangles;
    /** One Vertex per vertex, for the software renderer. */
    public ObjectQueue vertices;
    /** One NodeSlot per triangle: the vertex indices and the face normal. */
    public ObjectQueue slots;
    /** Range of slots to draw; -1 draws them all. */
    public int from = -1;
    public int to = -1;
    public PatchInfo patch;
    public SpriteNode material;
    public boolean active = true;
    public Matrix4 transform = new Matrix4();
    /** Centre and radius of the bounding box, in the mesh's own space. */
    public Vector3Math center = new Vector3Math();
    public float cullRadius;
    public int sortKey;
    public int priority;
    public RenderNode owner;
    public VertexBuffer vertexBuffer;
    public IndexBuffer indices;
    /** Vertex normals, three bytes per vertex; null until lighting needs them. */
    public byte[] vertexNormals;
    public boolean perspectiveCorrection;
    public boolean fogEnabled = true;
    public float depthOffset;
    /** Texture coordinates of the M3G buffers: 2 the uv, 3 a sphere map from the normals. */
    public int state;

    public Mesh() {
        positions = new IntList(48, 50);
        texCoords = new ShortList(32, 50);
        triangles = new ShortList(48, 50);
    }

    public final void addVertex(float x, float y, float z, short u, short v) {
        positions.add((int) (x * FIXED));
        positions.add((int) (y * FIXED));
        positions.add((int) (z * FIXED));
        texCoords.add(u);
        texCoords.add(v);
    }

    public final void addTriangle(int a, int b, int c) {
        triangles.add((short) a);
        triangles.add((short) b);
        triangles.add((short) c);
    }

    /**
     * Makes the vertices, the slots with their face normals, and the bounding box. The face normal
     * is (b - a) x (c - a) of the slot's vertices a, b, c.
     */
    public final void compile() {
        if (vertices != null) {
            vertices.release();
            slots.release();
        }
        int count = positions.size / 3;
        vertices = new ObjectQueue(count + 1, "Mesh.vertices");
        int[] min = { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE };
        int[] max = { Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
        for (int i = 0; i < count; i++) {
            Vertex v = new Vertex();
            int p = positions.offset + 3 * i;
            v.x = positions.data[p];
            v.y = positions.data[p + 1];
            v.z = positions.data[p + 2];
            v.u = texCoords.data[texCoords.offset + 2 * i];
            v.v = texCoords.data[texCoords.offset + 2 * i + 1];
            for (int axis = 0; axis < 3; axis++) {
                min[axis] = Math.min(min[axis], positions.data[p + axis]);
                max[axis] = Math.max(max[axis], positions.data[p + axis]);
            }
            vertices.add(v);
        }
        if (count > 0) {
            center.set((min[0] + (float) max[0]) / 2 / FIXED, (min[1] + (float) max[1]) / 2 / FIXED, (min[2] + (float) max[2]) / 2 / FIXED);
            float dx = (max[0] - (float) min[0]) / FIXED;
            float dy = (max[1] - (float) min[1]) / FIXED;
            float dz = (max[2] - (float) min[2]) / FIXED;
            cullRadius = 0.5F * (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        int triangleCount = triangles.size / 3;
        slots = new ObjectQueue(triangleCount + 1, "Mesh.slots");
        Vector3Math ab = new Vector3Math();
        Vector3Math ac = new Vector3Math();
        for (int i = 0; i < triangleCount; i++) {
            NodeSlot slot = new NodeSlot();
            int t = triangles.offset + 3 * i;
            slot.tag = triangles.data[t];
            slot.column = triangles.data[t + 1];
            slot.row = triangles.data[t + 2];
            Vertex a = (Vertex) vertices.get(slot.tag);
            Vertex b = (Vertex) vertices.get(slot.column);
            Vertex c = (Vertex) vertices.get(slot.row);
            ab.set(b.x - (float) a.x, b.y - (float) a.y, b.z - (float) a.z);
            ac.set(c.x - (float) a.x, c.y - (float) a.y, c.z - (float) a.z);
            ab.setCross(ab, ac);
            ab.normalize();
            slot.value = (int) (ab.x * FIXED);
            slot.x = (int) (ab.y * FIXED);
            slot.y = (int) (ab.z * FIXED);
            slots.add(slot);
        }
        vertexNormals = null;
    }

    /**
     * Vertex normals for lighting: each the normalized sum of the outward normals (the negated slot
     * normals) of its triangles. They go into the vertices and into vertexNormals.
     */
    public final void computeNormals() {
        int count = vertices.count;
        float[] sum = new float[count * 3];
        for (int i = 0; i < slots.count; i++) {
            NodeSlot slot = (NodeSlot) slots.get(i);
            int[] corners = { slot.tag, slot.column, slot.row };
            for (int k = 0; k < 3; k++) {
                sum[3 * corners[k]] -= slot.value;
                sum[3 * corners[k] + 1] -= slot.x;
                sum[3 * corners[k] + 2] -= slot.y;
            }
        }
        vertexNormals = new byte[count * 3];
        Vector3 n = new Vector3();
        for (int i = 0; i < count; i++) {
            n.set(sum[3 * i], sum[3 * i + 1], sum[3 * i + 2]);
            n.normalize();
            Vertex v = (Vertex) vertices.get(i);
            v.nx = (int) (n.x * FIXED);
            v.ny = (int) (n.y * FIXED);
            v.nz = (int) (n.z * FIXED);
            vertexNormals[3 * i] = (byte) (n.x * 127);
            vertexNormals[3 * i + 1] = (byte) (n.y * 127);
            vertexNormals[3 * i + 2] = (byte) (n.z * 127);
        }
    }

    /** The M3G buffers: positions as shorts scaled to the largest coordinate, uv and triangles. */
    public final void buildBuffers() {
        int count = vertices.count;
        int largest = 1;
        for (int i = 0; i < count * 3; i++) {
            largest = Math.max(largest, Math.abs(positions.data[positions.offset + i]));
        }
        float scale = largest / FIXED / 32767;
        short[] xyz = new short[count * 3];
        for (int i = 0; i < count * 3; i++) {
            xyz[i] = (short) (positions.data[positions.offset + i] / FIXED / scale);
        }
        VertexArray positionArray = new VertexArray(count, 3, 2);
        positionArray.set(0, count, xyz);
        vertexBuffer = new VertexBuffer();
        vertexBuffer.setPositions(positionArray, scale, null);
        state = 0;
        updateGeometry();
        int[] index = new int[triangles.size];
        int[] stripLengths = new int[triangles.size / 3];
        for (int i = 0; i < index.length; i++) {
            index[i] = triangles.data[triangles.offset + i];
        }
        for (int i = 0; i < stripLengths.length; i++) {
            stripLengths[i] = 3;
        }
        indices = new TriangleStripArray(index, stripLengths);
    }

    public final void buildNormals() {
        VertexArray normals = new VertexArray(vertices.count, 3, 1);
        normals.set(0, vertices.count, vertexNormals);
        vertexBuffer.setNormals(normals);
    }

    /** Sets the texture coordinates of the M3G buffers for state. */
    public final void updateGeometry() {
        int count = vertices.count;
        short[] uv = new short[count * 2];
        for (int i = 0; i < count; i++) {
            if (state == 3) {
                if (vertexNormals == null) computeNormals();
                uv[2 * i] = (short) (128 + vertexNormals[3 * i]);
                uv[2 * i + 1] = (short) (128 - vertexNormals[3 * i + 1]);
            } else {
                uv[2 * i] = texCoords.data[texCoords.offset + 2 * i];
                uv[2 * i + 1] = texCoords.data[texCoords.offset + 2 * i + 1];
            }
        }
        VertexArray texCoordArray = new VertexArray(count, 2, 2);
        texCoordArray.set(0, count, uv);
        vertexBuffer.setTexCoords(0, texCoordArray, 1.0F / 256, null);
    }

    /** A mesh sharing this one's geometry and buffers, with a copy of its transform. */
    public final Mesh duplicate() {
        Mesh copy = new Mesh(this);
        copy.transform.set(transform);
        return copy;
    }

    private Mesh(Mesh source) {
        name = source.name;
        positions = source.positions;
        texCoords = source.texCoords;
        triangles = source.triangles;
        vertices = source.vertices;
        slots = source.slots;
        material = source.material;
        center.set(source.center);
        cullRadius = source.cullRadius;
        priority = source.priority;
        vertexBuffer = source.vertexBuffer;
        indices = source.indices;
        vertexNormals = source.vertexNormals;
        perspectiveCorrection = source.perspectiveCorrection;
    }

    /** Frees the geometry, which duplicates share. */
    public final void dispose() {
        positions.release();
        texCoords.release();
        triangles.release();
        if (vertices != null) {
            vertices.release();
            slots.release();
        }
    }
}
