/*
 * Defines the queen as an AbstractPiece whose directions are all eight straight and diagonal unit
 * steps.
 */
package de.calnora.chess.model;

public class Queen extends AbstractPiece {

    public static final int[][] DIRECTIONS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

    public Queen(boolean white, int x, int y) {
        super(white, x, y, "Queen", 900, 1, DIRECTIONS, true);
    }
}
