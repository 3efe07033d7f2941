/*
 * Converts between one-byte piece codes, FEN letters and Piece objects, and tests codes for kind
 * and side. Codes 0 to 5 are the white king, queen, rook, bishop, knight and pawn, 6 to 11 the
 * same kinds for black, and -1 an empty square. fromFEN looks its letter up in one shared table
 * and passes the code to fromByte, while toFEN searches that table the other way.
 */
package de.calnora.chess.common;

import de.calnora.chess.model.Bishop;
import de.calnora.chess.model.King;
import de.calnora.chess.model.Knight;
import de.calnora.chess.model.Pawn;
import de.calnora.chess.model.Piece;
import de.calnora.chess.model.Queen;
import de.calnora.chess.model.Rook;

import java.util.HashMap;
import java.util.Map;

public abstract class PieceUtil {

    // piece bytes: 0-5 white, 6-11 black, -1 empty square
    private static final Map<Character, Byte> FEN_MAP = new HashMap<>(12);

    static {
        FEN_MAP.put('k', (byte)6);
        FEN_MAP.put('K', (byte)0);
        FEN_MAP.put('q', (byte)7);
        FEN_MAP.put('Q', (byte)1);
        FEN_MAP.put('r', (byte)8);
        FEN_MAP.put('R', (byte)2);
        FEN_MAP.put('b', (byte)9);
        FEN_MAP.put('B', (byte)3);
        FEN_MAP.put('n', (byte)10);
        FEN_MAP.put('N', (byte)4);
        FEN_MAP.put('p', (byte)11);
        FEN_MAP.put('P', (byte)5);
    }

    /**
     * Returns null for -1 or any code outside 0 to 11; for example, 9 gives a black Bishop at x,
     * y.
     */
    public static Piece fromByte(byte piece, int x, int y) {
        if(piece == -1)
            return null;
        switch (piece) {
            case 0: return new King(true, x, y);
            case 1: return new Queen(true, x, y);
            case 2: return new Rook(true, x, y);
            case 3: return new Bishop(true, x, y);
            case 4: return new Knight(true, x, y);
            case 5: return new Pawn(true, x, y);

            case 6: return new King(false, x, y);
            case 7: return new Queen(false, x, y);
            case 8: return new Rook(false, x, y);
            case 9: return new Bishop(false, x, y);
            case 10: return new Knight(false, x, y);
            case 11: return new Pawn(false, x, y);
            default: return null;
        }
    }

    /**
     * Returns null for -1 or any code not in the table.
     */
    public static String toFEN(byte pieceByte) {
        return FEN_MAP.entrySet().stream()
                .filter(e -> e.getValue() == pieceByte)
                .map(Map.Entry::getKey)
                .findFirst().map(Object::toString).orElse(null);
    }

    /**
     * fenChar must be one of the twelve piece letters, since the Byte looked up is unboxed.
     */
    public static Piece fromFEN(char fenChar, int x, int y) {
        return fromByte(FEN_MAP.get(fenChar), x, y);
    }

    /**
     * For white=true, code 8 is above 5 and counts as an opponent; the -1 check stops black
     * treating empty squares as opponents.
     */
    public static boolean isOpponent(boolean white, byte piece) {
        if(piece == -1)
            return false;
        return white == piece > 5;
    }

    public static boolean isKing(byte piece) {
        return piece == 0 || piece == 6;
    }

    public static boolean isPawn(byte piece) {
        return piece == 5 || piece == 11;
    }

    public static boolean isKnight(byte piece) {
        return piece == 4 || piece == 10;
    }

    public static boolean isBishop(byte piece) {
        return piece == 3 || piece == 9;
    }

    public static boolean isRook(byte piece) {
        return piece == 2 || piece == 8;
    }

    public static boolean isQueen(byte piece) {
        return piece == 1 || piece == 7;
    }

    public static boolean inBetween(int inBetween, int p1, int p2) {
        return inBetween >= 0 && inBetween <= 7 && ((inBetween > p1 && inBetween < p2) || (inBetween > p2 && inBetween < p1));
    }

    /**
     * Both coordinates must lie strictly between, so (2,2) lies between (1,1) and (4,4), but (2,1)
     * does not lie between (1,1) and (4,1).
     */
    public static boolean inBetween(int inBetweenX, int inBetweenY, int p1X, int p1Y, int p2X, int p2Y) {
        return inBetween(inBetweenX, p1X, p2X) && inBetween(inBetweenY, p1Y, p2Y);
    }

}
