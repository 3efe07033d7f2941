/*
 * Holds one move's squares and promotion piece, plus the moving piece, the captured piece and the
 * en-passant flag that forwardPieces reads from the board before the move is played. MoveExecutor,
 * move generation and quiescence filtering all call forwardPieces first, because isCastling, the
 * capture test and the undo data depend on what it records. Until then piece and capturedPiece
 * stay -1.
 */
package de.calnora.chess.common;

import de.calnora.chess.model.Position;

/**
 * A move from one square to another, with the piece a pawn promotes to (-1 for none).
 */
public class Move {

    private final int fromX;
    private final int fromY;
    private final int toX;
    private final int toY;
    private final byte promotion;
    /**
     * Stays -1 until forwardPieces runs, so isCastling is false on a fresh move.
     */
    private byte piece = -1;
    private byte capturedPiece = -1;
    private boolean enPassant;

    public Move(int fromX, int fromY, int toX, int toY) {
        this(fromX, fromY, toX, toY, (byte) -1);
    }

    public Move(int fromX, int fromY, int toX, int toY, byte promotion) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        this.promotion = promotion;
    }

    /**
     * Records the moving piece and the captured one (-1 for none) from the position before the
     * move; a pawn that moves aside onto an empty square takes en passant.
     */
    public void forwardPieces(Position position) {
        piece = position.get(fromX, fromY);
        // Example: a pawn on e5 moving to an empty d6 takes en passant, so the captured piece is
        // read from d5, on the from row.
        enPassant = PieceUtil.isPawn(piece) && fromX != toX && position.get(toX, toY) == -1;
        capturedPiece = position.get(toX, enPassant ? fromY : toY);
    }

    /**
     * Whether the move takes a piece or promotes a pawn; records its pieces first.
     */
    public boolean isCaptureOrPromotion(Position position) {
        forwardPieces(position);
        return capturedPiece != -1 || promotion != -1;
    }

    public byte getPiece() {
        return piece;
    }

    public byte getCapturedPiece() {
        return capturedPiece;
    }

    public boolean isEnPassant() {
        return enPassant;
    }

    public boolean isCastling() {
        return PieceUtil.isKing(piece) && Math.abs(toX - fromX) == 2;
    }

    public byte getPromotion() {
        return promotion;
    }

    public int fromX() {
        return fromX;
    }

    public int fromY() {
        return fromY;
    }

    public int toX() {
        return toX;
    }

    public int toY() {
        return toY;
    }

    @Override
    public String toString() {
        // Coordinates run from 0, so Move(4, 1, 4, 3) prints e2e4. A promotion appends the
        // lowercased FEN letter of its piece.
        return "" + (char) ('a' + fromX) + (fromY + 1) + (char) ('a' + toX) + (toY + 1)
                + (promotion == -1 ? "" : PieceUtil.toFEN(promotion).toLowerCase());
    }
}
