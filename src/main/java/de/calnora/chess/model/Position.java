/*
 * Keeps the whole game state in mutable fields and answers attack and check questions by scanning
 * outward from a square, instead of asking every piece. The constructor parses a FEN string.
 * Pieces move through set and the setters, which MoveExecutor drives, while pieces() and
 * kingSquare read the board back. longHashCode folds the board, the side to move, the castling
 * rights and the en-passant square into one long for comparing positions.
 */
package de.calnora.chess.model;

import de.calnora.chess.common.PieceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A board of piece bytes (see PieceUtil), indexed y * 8 + x, with the side to move, the castling
 * rights, the en-passant square, the half-move clock and the move number.
 */
public class Position {

    public static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    private static final long MULTIPLIER = 0x9E3779B97F4A7C15L;

    private final byte[] board = new byte[64];
    private boolean white;
    // one bit for each letter of "KQkq", see castlingBit
    private byte castling;
    // the square a pawn passed over in its last double step, or -1
    private int enPassant;
    private int halfMoves;
    private int turn;

    public Position(String fen) {
        String[] parts = fen.trim().split("\\s+");
        Arrays.fill(board, (byte) -1);
        int x = 0;
        int y = 7;
        // Ranks are read from 8 down to 1 (y 7 to 0) and files from a. In the set call, the x
        // argument is read before the x++ inside fromFEN, so the piece lands on the current file
        // and x then moves on.
        for (char c : parts[0].toCharArray()) {
            if (c == '/') {
                x = 0;
                y--;
            } else if (Character.isDigit(c)) {
                // A digit skips that many empty files.
                x += c - '0';
            } else {
                set(x, y, PieceUtil.fromFEN(c, x++, y).toByte());
            }
        }
        white = parts[1].equals("w");
        for (char c : parts[2].toCharArray()) {
            if ("KQkq".indexOf(c) >= 0) {
                // Bits follow the letters' order, K 1, Q 2, k 4 and q 8, matching castlingBit.
                castling |= 1 << "KQkq".indexOf(c);
            }
        }
        // Example: e3 gives ('3' - '1') * 8 + 'e' - 'a' = 2 * 8 + 4 = 20.
        enPassant = parts[3].equals("-") ? -1 : (parts[3].charAt(1) - '1') * 8 + parts[3].charAt(0) - 'a';
        // Missing clock and move-number fields default to 0 and 1.
        halfMoves = parts.length > 4 ? Integer.parseInt(parts[4]) : 0;
        turn = parts.length > 5 ? Integer.parseInt(parts[5]) : 1;
    }

    private Position(Position other) {
        System.arraycopy(other.board, 0, board, 0, 64);
        white = other.white;
        castling = other.castling;
        enPassant = other.enPassant;
        halfMoves = other.halfMoves;
        turn = other.turn;
    }

    public Position copy() {
        return new Position(this);
    }

    public static boolean onBoard(int x, int y) {
        return x >= 0 && x < 8 && y >= 0 && y < 8;
    }

    public static int castlingBit(boolean white, boolean kingSide) {
        // Example: white kingside is 1 << 0 = 1 and black queenside is 1 << 3 = 8.
        return 1 << ((white ? 0 : 2) + (kingSide ? 0 : 1));
    }

    /**
     * Whether the piece moves any distance along the direction, as a queen, or a rook on a rank or
     * file, or a bishop on a diagonal.
     */
    public static boolean slidesAlong(byte piece, int[] direction) {
        // A diagonal has both components non-zero; a rank or file has one zero.
        return PieceUtil.isQueen(piece) || (direction[0] != 0 && direction[1] != 0 ? PieceUtil.isBishop(piece) : PieceUtil.isRook(piece));
    }

    public byte get(int x, int y) {
        return board[y * 8 + x];
    }

    public void set(int x, int y, byte piece) {
        board[y * 8 + x] = piece;
    }

    public List<Piece> pieces() {
        List<Piece> pieces = new ArrayList<>(32);
        for (int square = 0; square < 64; square++) {
            if (board[square] != -1) {
                // Pieces come out in square order: a1 to h1, then a2, and so on.
                pieces.add(PieceUtil.fromByte(board[square], square % 8, square / 8));
            }
        }
        return pieces;
    }

    public int kingSquare(boolean white) {
        byte king = (byte) (white ? 0 : 6);
        for (int square = 0; square < 64; square++) {
            if (board[square] == king) {
                return square;
            }
        }
        // Returns -1 when no king of that colour is on the board.
        return -1;
    }

    /**
     * The squares (y * 8 + x) of the pieces of one colour that attack (x, y); only the first one
     * found when first is set.
     */
    public List<Integer> attackers(int x, int y, boolean byWhite, boolean first) {
        List<Integer> found = new ArrayList<>(2);
        for (int[] d : Knight.DIRECTIONS) {
            int cx = x + d[0];
            int cy = y + d[1];
            // White pieces have bytes 0 to 5 and black pieces 6 to 11.
            if (onBoard(cx, cy) && PieceUtil.isKnight(get(cx, cy)) && (get(cx, cy) < 6) == byWhite) {
                found.add(cy * 8 + cx);
                if (first) {
                    return found;
                }
            }
        }
        for (int[] d : Queen.DIRECTIONS) {
            // Each ray ends at its first piece, whether or not that piece attacks.
            for (int step = 1; onBoard(x + step * d[0], y + step * d[1]); step++) {
                int cx = x + step * d[0];
                int cy = y + step * d[1];
                byte piece = get(cx, cy);
                if (piece == -1) {
                    continue;
                }
                // a pawn attacks one step diagonally forward, so it stands one row behind the square
                boolean pawnAttacks = PieceUtil.isPawn(piece) && d[0] != 0 && d[1] == (byWhite ? -1 : 1);
                // Example: a white pawn on d4 attacking e5 is found from e5 along (-1, -1) at step
                // 1. A king or pawn only counts at step 1, while a slider counts at any step.
                if ((piece < 6) == byWhite && (slidesAlong(piece, d)
                        || step == 1 && (PieceUtil.isKing(piece) || pawnAttacks))) {
                    found.add(cy * 8 + cx);
                    if (first) {
                        return found;
                    }
                }
                break;
            }
        }
        return found;
    }

    public boolean isAttacked(int x, int y, boolean byWhite) {
        return !attackers(x, y, byWhite, true).isEmpty();
    }

    public boolean isInCheck(boolean white) {
        int king = kingSquare(white);
        return isAttacked(king % 8, king / 8, !white);
    }

    public boolean isInCheck() {
        return isInCheck(white);
    }

    public boolean doesFiftyMoveRuleApply() {
        // 100 half-moves make fifty moves by each side without a pawn move or capture.
        return halfMoves >= 100;
    }

    public long longHashCode() {
        // Starting at 1 or 2 keeps the side to move in the hash; the half-move clock and move
        // number are not hashed.
        long hash = white ? 1 : 2;
        for (byte piece : board) {
            hash = hash * MULTIPLIER + piece;
        }
        return (hash * MULTIPLIER + castling) * MULTIPLIER + enPassant;
    }

    public boolean isWhite() {
        return white;
    }

    public void setWhite(boolean white) {
        this.white = white;
    }

    public byte getCastling() {
        return castling;
    }

    public void setCastling(byte castling) {
        this.castling = castling;
    }

    public int getEnPassant() {
        return enPassant;
    }

    public void setEnPassant(int enPassant) {
        this.enPassant = enPassant;
    }

    public int getHalfMoves() {
        return halfMoves;
    }

    public void setHalfMoves(int halfMoves) {
        this.halfMoves = halfMoves;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }
}
