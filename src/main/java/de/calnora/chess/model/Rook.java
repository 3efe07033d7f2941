/*
 * Defines the rook as an AbstractPiece whose directions are the four orthogonal unit steps.
 */
package de.calnora.chess.model;

public class Rook extends AbstractPiece {

    private static final int[][] DIRECTIONS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    public Rook(boolean white, int x, int y) {
        super(white, x, y, "Rook", 500, 2, DIRECTIONS, true);
    }
}
