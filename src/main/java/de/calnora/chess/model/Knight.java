/*
 * Defines the knight: one jump along eight L-shaped offsets, value 320, type 4. Position.attackers
 * reuses the same offsets.
 */
package de.calnora.chess.model;

public class Knight extends AbstractPiece {

    public static final int[][] DIRECTIONS = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};

    public Knight(boolean white, int x, int y) {
        super(white, x, y, "Knight", 320, 4, DIRECTIONS, false);
    }
}
