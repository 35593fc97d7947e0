package com.garsadex.vpn.client.phone.activitylock;

/**
 * One cell of the 3x3 pattern grid. There is a single shared instance per cell, got with
 * {@link #of(int, int)}, so cells can be compared by reference.
 */
public class LockRecord {

    private static final LockRecord[][] CELLS = new LockRecord[3][3];

    static {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                CELLS[i][j] = new LockRecord(i, j);
            }
        }
    }

    private final int row;

    private final int column;

    private LockRecord(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /**
     * Returns the cell at the given row and column, both 0 to 2.
     */
    public static LockRecord of(int row, int column) {
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            throw new IllegalArgumentException("row and column must be 0 to 2");
        }
        return CELLS[row][column];
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public String toString() {
        return "(row=" + row + ",clmn=" + column + ")";
    }
}
