/*
 * Generates king moves: single steps filtered to unattacked squares, plus castling moves where the
 * right remains and the path to the rook is empty. inCheckMoves briefly clears the king's square
 * on the shared Position and restores it, so the board is unchanged afterwards.
 */
package de.calnora.chess.model;

import de.calnora.chess.common.Move;

import java.util.List;

public class King extends AbstractPiece {

    public King(boolean white, int x, int y) {
        // the king is never traded, so it adds no material
        super(white, x, y, "King", 0, 0, Queen.DIRECTIONS, false);
    }

    /**
     * The steps to squares that are not attacked, and castling where the rights remain and the
     * squares up to the rook are empty (whether they are attacked is the opponent's
     * preventsCastling).
     */
    @Override
    public List<Move> moves(Position position) {
        List<Move> moves = inCheckMoves(position);
        for (boolean kingSide : new boolean[]{true, false}) {
            int rookX = kingSide ? 7 : 0;
            boolean free = (position.getCastling() & Position.castlingBit(white, kingSide)) != 0;
            // Kingside tests x 5 and 6; queenside tests x 1, 2 and 3.
            for (int cx = Math.min(x, rookX) + 1; cx < Math.max(x, rookX); cx++) {
                free &= position.get(cx, y) == -1;
            }
            if (free) {
                moves.add(new Move(x, y, kingSide ? 6 : 2, y));
            }
        }
        return moves;
    }

    @Override
    public List<Move> inCheckMoves(Position position) {
        // The king leaves its square while its targets are tested, so that a step back along a
        // checking line counts as attacked.
        position.set(x, y, (byte) -1);
        // super.moves is AbstractPiece's plain step list, so no castling moves are added here.
        List<Move> moves = keep(super.moves(position), move -> !position.isAttacked(move.toX(), move.toY(), !white));
        position.set(x, y, toByte());
        return moves;
    }
}
