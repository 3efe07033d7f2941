/*
 * Generates pawn moves by hand: forward steps onto empty squares, diagonal captures, en passant
 * tested on the board, and one move per promotion type on the last row. Its directions list only
 * the two capture diagonals, so attackedSquares, and with it preventsCastling, sees the squares
 * the pawn attacks, not the ones it walks to.
 */
package de.calnora.chess.model;

import de.calnora.chess.common.Move;
import de.calnora.chess.common.MoveExecutor;
import de.calnora.chess.common.PieceUtil;

import java.util.ArrayList;
import java.util.List;

public class Pawn extends AbstractPiece {

    public Pawn(boolean white, int x, int y) {
        super(white, x, y, "Pawn", 100, 5, white ? new int[][]{{-1, 1}, {1, 1}} : new int[][]{{-1, -1}, {1, -1}}, false);
    }

    @Override
    public List<Move> moves(Position position) {
        List<Move> moves = new ArrayList<>();
        int forward = white ? 1 : -1;
        if (position.get(x, y + forward) == -1) {
            add(moves, x, y + forward);
            // The double step needs the start row (1 for white, 6 for black) and both squares
            // ahead empty.
            if (y == (white ? 1 : 6) && position.get(x, y + 2 * forward) == -1) {
                add(moves, x, y + 2 * forward);
            }
        }
        for (int square : attackedSquares(position)) {
            if (PieceUtil.isOpponent(white, position.get(square % 8, square / 8))) {
                add(moves, square % 8, square / 8);
            } else if (square == position.getEnPassant()) {
                // En passant takes two pawns off one rank at once, which the pin rules don't see,
                // so it is tried on the board.
                Move move = new Move(x, y, square % 8, square / 8);
                MoveExecutor moveExecutor = new MoveExecutor();
                // forward and backward run as a pair on one executor, which leaves the position as
                // it was.
                moveExecutor.forward(position, move);
                boolean legal = !position.isInCheck(white);
                moveExecutor.backward(position, move);
                if (legal) {
                    moves.add(move);
                }
            }
        }
        return moves;
    }

    private void add(List<Move> moves, int toX, int toY) {
        if (toY == 0 || toY == 7) {
            // Types 1 to 4 skip the king (0) and the pawn (5); 6 is added for black, as in toByte.
            for (int type = 1; type <= 4; type++) {
                moves.add(new Move(x, y, toX, toY, (byte) (white ? type : type + 6)));
            }
        } else {
            moves.add(new Move(x, y, toX, toY));
        }
    }
}
