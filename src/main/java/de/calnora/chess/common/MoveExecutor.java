/*
 * Applies a Move to a Position in place and reverses it, keeping a stack of the castling rights,
 * en-passant square and half-move clock that each forward overwrites. Calls must pair up in
 * reverse order with the same Move objects. backward pops the newest saved state and relies on the
 * pieces forward recorded in the move, so undoing out of order or with a fresh Move restores the
 * wrong board.
 */
package de.calnora.chess.common;

import de.calnora.chess.model.Position;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Plays moves on a position and takes them back, the last one played first.
 */
public class MoveExecutor {

    // castling rights, en-passant square and half-move clock from before each move played
    private final Deque<int[]> states = new ArrayDeque<>();

    public void forward(Position position, Move move) {
        // Must run before the board changes, since it reads the moving and captured pieces from
        // the squares as they stand.
        move.forwardPieces(position);
        states.push(new int[]{position.getCastling(), position.getEnPassant(), position.getHalfMoves()});
        byte piece = move.getPiece();
        position.set(move.fromX(), move.fromY(), (byte) -1);
        if (move.isEnPassant()) {
            position.set(move.toX(), move.fromY(), (byte) -1);
        }
        // The promotion piece, when there is one, replaces the pawn on its target.
        position.set(move.toX(), move.toY(), move.getPromotion() == -1 ? piece : move.getPromotion());
        if (move.isCastling()) {
            moveRook(position, move, true);
        }
        // Moving from or onto a king's or rook's home square clears those rights. For example, a
        // king leaving e1 clears both white bits, and a capture landing on h8 clears black's
        // kingside bit.
        position.setCastling((byte) (position.getCastling() & ~rightsOf(move.fromX(), move.fromY()) & ~rightsOf(move.toX(), move.toY())));
        boolean doubleStep = PieceUtil.isPawn(piece) && Math.abs(move.toY() - move.fromY()) == 2;
        // A double step marks the square passed over: e2 to e4 gives (1 + 3) / 2 * 8 + 4 = 20,
        // which is e3.
        position.setEnPassant(doubleStep ? (move.fromY() + move.toY()) / 2 * 8 + move.fromX() : -1);
        position.setHalfMoves(PieceUtil.isPawn(piece) || move.getCapturedPiece() != -1 ? 0 : position.getHalfMoves() + 1);
        if (!position.isWhite()) {
            position.setTurn(position.getTurn() + 1);
        }
        position.setWhite(!position.isWhite());
    }

    public void backward(Position position, Move move) {
        int[] state = states.pop();
        // The side to move is flipped first, so if black is now to move, black's move is being
        // undone and the move number goes back by one.
        position.setWhite(!position.isWhite());
        if (!position.isWhite()) {
            position.setTurn(position.getTurn() - 1);
        }
        position.setCastling((byte) state[0]);
        position.setEnPassant(state[1]);
        position.setHalfMoves(state[2]);
        if (move.isCastling()) {
            moveRook(position, move, false);
        }
        // The target gets back what stood there: empty for en passant, whose taken pawn returns
        // beside it on the next line.
        position.set(move.toX(), move.toY(), move.isEnPassant() ? -1 : move.getCapturedPiece());
        if (move.isEnPassant()) {
            position.set(move.toX(), move.fromY(), move.getCapturedPiece());
        }
        position.set(move.fromX(), move.fromY(), move.getPiece());
    }

    private static void moveRook(Position position, Move move, boolean forward) {
        // A king landing on x 6 means kingside, so the rook goes from h to f; otherwise it goes
        // from a to d. backward swaps from and to.
        int corner = move.toX() == 6 ? 7 : 0;
        int beside = move.toX() == 6 ? 5 : 3;
        int from = forward ? corner : beside;
        int to = forward ? beside : corner;
        position.set(to, move.fromY(), position.get(from, move.fromY()));
        position.set(from, move.fromY(), (byte) -1);
    }

    /**
     * The castling rights lost when a piece leaves or lands on (x, y): a king's or a rook's
     * starting square.
     */
    private static int rightsOf(int x, int y) {
        if (y != 0 && y != 7) {
            return 0;
        }
        boolean white = y == 0;
        int kingSide = x == 4 || x == 7 ? Position.castlingBit(white, true) : 0;
        int queenSide = x == 4 || x == 0 ? Position.castlingBit(white, false) : 0;
        return kingSide | queenSide;
    }
}
