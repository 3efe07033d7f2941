package de.calnora.chess.engine.model;

import de.calnora.chess.model.Piece;
import de.calnora.chess.model.Position;

/**
 * What a Weighter reads: the position and the piece it weighs.
 */
public record WeighterMeta(Position position, Piece piece) {
}
