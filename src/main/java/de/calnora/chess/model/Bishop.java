/*
 * Defines the bishop as a sliding piece along the four diagonals, with value 330 and type 3.
 */
package de.calnora.chess.model;

public class Bishop extends AbstractPiece {

    private static final int[][] DIRECTIONS = {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

    public Bishop(boolean white, int x, int y) {
        super(white, x, y, "Bishop", 330, 3, DIRECTIONS, true);
    }
}
