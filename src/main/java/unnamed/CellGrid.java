/*
 * Holds a spatial grid's bounds and size in 16.16 fixed point, its per-axis cell counts, and a
 * table of IntList cells. dispose releases every cell list and drops the table. toString reports
 * the bounds and the average number of entries per cell.
 */
package unnamed;

import java.util.Enumeration;

final public class CellGrid {
    public IntPoint min;
    public IntPoint max;
    public IntPoint granularity;
    public IntPoint dimension;
    private ObjectHashtable cells;

    public CellGrid() {}
    /**
     * Each cell list is released before the table is cleared and dropped, and the null check makes
     * a second call do nothing.
     */
    public final void dispose() {
        if (cells != null) {
            Enumeration cellLists = cells.elements();
            while (cellLists.hasMoreElements()) {
                IntList cell = (IntList) cellLists.nextElement();
                cell.release();
            }
            cells.clear();
            cells = null;
        }
    }

    /**
     * Needs the cell table, so it cannot be used after dispose. A coordinate of 65536 prints as
     * 1.0. The average is total list size over cell count, e.g. 30 entries in 4 cells gives 7.5,
     * and an empty table gives 0.
     */
    final public String toString() {
        int triangleCount = 0;
        Enumeration cellLists = cells.elements();
        while (cellLists.hasMoreElements()) {
            IntList cell = (IntList) cellLists.nextElement();
            triangleCount += cell.size;
        }
        // coordinates are 16.16 fixed point
        return "Min:(" + min.x * 1.5258789e-05F + "," + min.y * 1.5258789e-05F + "," + min.z * 1.5258789e-05F + "," + "Max:(" + this.max.x * 1.5258789e-05F + "," + this.max.y * 1.5258789e-05F + "," + this.max.z * 1.5258789e-05F + "," + "), Dim:(" + this.dimension.x * 1.5258789e-05F + "," + this.dimension.y * 1.5258789e-05F + "," + this.dimension.z * 1.5258789e-05F + "," + "), Granuality:(" + this.granularity.x + "," + this.granularity.y + "," + this.granularity.z + "," + "), CellNum:" + this.cells.count + ", Triangle/Cell:" + (cells.count != 0 ? (float) triangleCount / (float) this.cells.count : 0.0F);
    }
}
