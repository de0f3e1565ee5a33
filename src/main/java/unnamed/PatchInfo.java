package unnamed;

/**
 * Subdivision settings of a mesh for the software renderer, which splits a triangle while
 * needsSubdivide says so. The meshes here carry none.
 */
public final class PatchInfo {
    public final boolean needsSubdivide() {
        return false;
    }
}
