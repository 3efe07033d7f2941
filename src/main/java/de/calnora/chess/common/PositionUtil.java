/*
 * Generates legal moves for the side to move without playing them. It finds the king, whether it
 * is in check and which of its own pieces are pinned, then asks each own piece for the matching
 * kind of moves. Check and pins are handled through the pieces' inCheckMoves and pinnedMoves, and
 * castling through the opponent's preventsCastling. The quiescence variant keeps only captures and
 * promotions.
 */
package de.calnora.chess.common;

import de.calnora.chess.model.King;
import de.calnora.chess.model.Piece;
import de.calnora.chess.model.Position;
import de.calnora.chess.model.Queen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PositionUtil {

    /**
     * Every legal move of the side to move.
     */
    public static List<Move> list(Position position) {
        return collect(position, false);
    }

    /**
     * The legal captures and promotions of the side to move.
     */
    public static List<Move> listQuiescenceMoves(Position position) {
        return collect(position, true);
    }

    private static List<Move> collect(Position position, boolean quiescence) {
        boolean white = position.isWhite();
        int kingSquare = position.kingSquare(white);
        // The king is rebuilt as a King object from its byte so that pinnedMoves can read its
        // square and colour.
        King king = (King) PieceUtil.fromByte(position.get(kingSquare % 8, kingSquare / 8), kingSquare % 8, kingSquare / 8);
        boolean inCheck = position.isInCheck();
        Map<Integer, Piece> pinners = pinners(position, king);
        List<Move> moves = new ArrayList<>();
        for (Piece piece : position.pieces()) {
            if (piece.isWhite() != white) {
                continue;
            }
            // Pieces are keyed by square, y * 8 + x, the same key that pinners uses.
            Piece pinner = pinners.get(piece.y() * 8 + piece.x());
            if (inCheck) {
                // a pinned piece can neither take the checker nor step between it and the king
                if (pinner == null) {
                    moves.addAll(piece.inCheckMoves(position));
                }
            } else if (pinner != null) {
                moves.addAll(piece.pinnedMoves(position, king, pinner));
            } else if (quiescence) {
                moves.addAll(piece.quiescenceMoves(position));
            } else {
                List<Move> pieceMoves = piece.moves(position);
                // Castling is only offered out of check; King.inCheckMoves, used in check, adds
                // none.
                if (piece instanceof King) {
                    dropBarredCastling(position, pieceMoves);
                }
                moves.addAll(pieceMoves);
            }
        }
        if (quiescence) {
            // what check and pins leave of the moves is not yet only captures and promotions
            moves.removeIf(move -> !move.isCaptureOrPromotion(position));
        }
        return moves;
    }

    /**
     * The side to move's pieces that alone stand between their king and an opponent's queen, rook
     * or bishop on that line, mapped by square (y * 8 + x) to that opponent's piece.
     */
    private static Map<Integer, Piece> pinners(Position position, King king) {
        Map<Integer, Piece> pinners = new HashMap<>();
        for (int[] d : Queen.DIRECTIONS) {
            int pinned = -1;
            // Walks outward from the king in each of the queen's directions. The first own piece
            // is a pin candidate, and the next piece decides: an opponent that slides along this
            // direction pins it, and anything else ends the ray.
            for (int x = king.x() + d[0], y = king.y() + d[1]; Position.onBoard(x, y); x += d[0], y += d[1]) {
                byte piece = position.get(x, y);
                if (piece == -1) {
                    continue;
                }
                if (!PieceUtil.isOpponent(king.isWhite(), piece) && pinned == -1) {
                    pinned = y * 8 + x;
                    continue;
                }
                if (pinned != -1 && PieceUtil.isOpponent(king.isWhite(), piece) && Position.slidesAlong(piece, d)) {
                    pinners.put(pinned, PieceUtil.fromByte(piece, x, y));
                }
                break;
            }
        }
        return pinners;
    }

    /**
     * Drops the king's castling moves across squares that an opponent's piece attacks.
     */
    private static void dropBarredCastling(Position position, List<Move> kingMoves) {
        // isCastling needs the moving piece, which forwardPieces records; without this step every
        // move would read as not castling.
        kingMoves.forEach(move -> move.forwardPieces(position));
        if (kingMoves.stream().noneMatch(Move::isCastling)) {
            return;
        }
        byte barred = 0;
        for (Piece piece : position.pieces()) {
            if (piece.isWhite() != position.isWhite()) {
                // Each opponent piece returns bits for the castling rights whose squares it
                // attacks; ORed together they show every barred side.
                barred |= piece.preventsCastling(position);
            }
        }
        byte finalBarred = barred;
        // A king move to x 6 tests the kingside bit, and a move to x 2 tests the queenside bit.
        kingMoves.removeIf(move -> move.isCastling()
                && (finalBarred & Position.castlingBit(position.isWhite(), move.toX() == 6)) != 0);
    }
}
