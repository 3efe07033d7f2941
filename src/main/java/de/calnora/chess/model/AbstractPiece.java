/*
 * Gives each piece its byte, value and move rules from one table of directions. attackedSquares
 * walks the directions, moves keeps the targets that are empty or hold an opponent, and the
 * filtered variants trim that list for quiescence, check and pins. Subclasses supply only their
 * constants, except where King and Pawn override moves. The filters mutate and return the list
 * they get, and preventsCastling turns the same attacked squares into castling-right bits for the
 * opponent.
 */
package de.calnora.chess.model;

import de.calnora.chess.common.Move;
import de.calnora.chess.common.PieceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * What the six pieces share: a piece of one colour on one square that moves along its directions,
 * one step at a time or sliding until it meets a piece.
 */
public abstract class AbstractPiece implements Piece {

    protected final boolean white;
    protected final int x;
    protected final int y;
    private final String name;
    private final short value;
    /**
     * A colour-free type number; toByte adds 6 for black, so a black piece of type 3 becomes 9.
     */
    private final byte type;
    private final int[][] directions;
    private final boolean slides;

    protected AbstractPiece(boolean white, int x, int y, String name, int value, int type, int[][] directions, boolean slides) {
        this.white = white;
        this.x = x;
        this.y = y;
        this.name = name;
        this.value = (short) value;
        this.type = (byte) type;
        this.directions = directions;
        this.slides = slides;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public short getValue() {
        return value;
    }

    @Override
    public boolean isWhite() {
        return white;
    }

    @Override
    public Piece square(int x, int y) {
        return PieceUtil.fromByte(toByte(), x, y);
    }

    @Override
    public int x() {
        return x;
    }

    @Override
    public int y() {
        return y;
    }

    @Override
    public byte toByte() {
        return (byte) (white ? type : type + 6);
    }

    /**
     * The squares (y * 8 + x) this piece attacks; a sliding piece's end at the first piece in each
     * direction, that piece's square included.
     */
    protected List<Integer> attackedSquares(Position position) {
        List<Integer> squares = new ArrayList<>();
        for (int[] d : directions) {
            int cx = x + d[0];
            int cy = y + d[1];
            while (Position.onBoard(cx, cy)) {
                squares.add(cy * 8 + cx);
                // A step piece stops after one square. A slider stops on the first occupied
                // square, own or opponent, which moves then filters.
                if (!slides || position.get(cx, cy) != -1) {
                    break;
                }
                cx += d[0];
                cy += d[1];
            }
        }
        return squares;
    }

    @Override
    public List<Move> moves(Position position) {
        List<Move> moves = new ArrayList<>();
        for (int square : attackedSquares(position)) {
            byte target = position.get(square % 8, square / 8);
            // Own pieces are left out here, and the ray already stopped on them, so a slider never
            // passes through its own side.
            if (target == -1 || PieceUtil.isOpponent(white, target)) {
                moves.add(new Move(x, y, square % 8, square / 8));
            }
        }
        return moves;
    }

    @Override
    public List<Move> quiescenceMoves(Position position) {
        return keep(moves(position), move -> move.isCaptureOrPromotion(position));
    }

    /**
     * Only the king answers a double check; against one checker a move takes it (en passant
     * takes a pawn beside its target) or steps between it and the king.
     */
    @Override
    public List<Move> inCheckMoves(Position position) {
        int king = position.kingSquare(white);
        // All checkers are gathered, with first set to false, so that a double check can be told
        // apart.
        List<Integer> checkers = position.attackers(king % 8, king / 8, !white, false);
        if (checkers.size() > 1) {
            return new ArrayList<>();
        }
        // Precondition: the side is in check; with no checker, get(0) throws an
        // IndexOutOfBoundsException.
        int checkerX = checkers.get(0) % 8;
        int checkerY = checkers.get(0) / 8;
        return keep(moves(position), move -> {
            // Sets isEnPassant. Example: a white pawn just arrived on e4 giving check can be taken
            // by d4 to e3, whose taken square (toX 4, fromY 3) is the checker's.
            move.forwardPieces(position);
            int takenY = move.isEnPassant() ? move.fromY() : move.toY();
            return (move.toX() == checkerX && takenY == checkerY)
                    || between(king % 8, king / 8, checkerX, checkerY, move.toX(), move.toY());
        });
    }

    @Override
    public List<Move> pinnedMoves(Position position, King king, Piece pinner) {
        // Example: with the king on e1 and a rook pinning from e8, a piece on e2 may only move to
        // e3 through e7 or onto e8, so a bishop there keeps no moves.
        return keep(moves(position), move -> (move.toX() == pinner.x() && move.toY() == pinner.y())
                || between(king.x(), king.y(), pinner.x(), pinner.y(), move.toX(), move.toY()));
    }

    /**
     * A castling right is barred when this piece attacks the king's square or a square the king
     * crosses or lands on.
     */
    @Override
    public byte preventsCastling(Position position) {
        List<Integer> attacked = attackedSquares(position);
        // This piece bars the other side's castling, so it checks that side's back rank: row 7 for
        // a white attacker.
        int row = white ? 7 : 0;
        byte barred = 0;
        for (boolean kingSide : new boolean[]{true, false}) {
            // Kingside tests x 4, 5 and 6, and queenside tests x 4, 3 and 2. The b file is not
            // tested because the king does not cross it.
            for (int cx = 4; cx != (kingSide ? 7 : 1); cx += kingSide ? 1 : -1) {
                if (attacked.contains(row * 8 + cx)) {
                    barred |= Position.castlingBit(!white, kingSide);
                }
            }
        }
        return barred;
    }

    /**
     * Whether (x, y) lies strictly between (fromX, fromY) and (toX, toY) on their rank, file or
     * diagonal.
     */
    protected static boolean between(int fromX, int fromY, int toX, int toY, int x, int y) {
        if (fromX == toX) {
            return x == fromX && PieceUtil.inBetween(y, fromY, toY);
        }
        if (fromY == toY) {
            return y == fromY && PieceUtil.inBetween(x, fromX, toX);
        }
        // In the diagonal case the two ends must share a diagonal and (x, y) must lie on one
        // through the start, e.g. (5, 1) between (4, 0) and (7, 3).
        return Math.abs(toX - fromX) == Math.abs(toY - fromY) && Math.abs(x - fromX) == Math.abs(y - fromY)
                && PieceUtil.inBetween(x, y, fromX, fromY, toX, toY);
    }

    protected static List<Move> keep(List<Move> moves, Predicate<Move> filter) {
        // Filters in place and returns the same list, so callers pass a list they own.
        moves.removeIf(filter.negate());
        return moves;
    }
}
