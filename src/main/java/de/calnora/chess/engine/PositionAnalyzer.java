/*
 * Scores a position as an int, where higher favours white.
 */
package de.calnora.chess.engine;

import de.calnora.chess.model.Position;

public interface PositionAnalyzer {
  int analyze(Position position);
}
