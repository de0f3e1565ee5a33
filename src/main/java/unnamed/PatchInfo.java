package unnamed;

/**
 * Subdivision settings of a mesh for the software renderer, which splits a triangle while
 * needsSubdivide says so. The meshes here carry none.
 */
public final class PatchInfo {
    /** How many times a triangle is split; each split makes four of it. */
    public int levels;

    public final boolean needsSubdivide(int depth) {
        return depth < levels;
    }
}
