/*
 * Defines the contract for a chess piece: its name, value, colour, board coordinates, byte
 * encoding, and separate move lists for normal, quiescence, in-check and pinned positions.
 */
package de.calnora.chess.model;

import de.calnora.chess.common.Move;

import java.util.List;

public interface Piece {

    String getName();

    short getValue();

    boolean isWhite();

    Piece square(int x, int y);

    int x();

    int y();

    byte toByte();

    List<Move> moves(Position position);

    List<Move> quiescenceMoves(Position position);

    List<Move> inCheckMoves(Position position);

    List<Move> pinnedMoves(Position position, King king, Piece pinner);

    byte preventsCastling(Position position);
}
