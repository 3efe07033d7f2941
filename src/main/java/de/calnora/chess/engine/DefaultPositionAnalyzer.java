/*
 * Scores a position from white's side. Every piece runs through each weighter, with white's
 * weights added and black's subtracted, so a positive total favours white.
 */
package de.calnora.chess.engine;

import de.calnora.chess.common.PieceUtil;
import de.calnora.chess.engine.model.Weighter;
import de.calnora.chess.engine.model.WeighterMeta;
import de.calnora.chess.model.Piece;
import de.calnora.chess.model.Position;

import java.util.List;

/**
 * Sums its weighters over the pieces: material, and a small bonus for pawns, knights and bishops
 * near the centre.
 */
public class DefaultPositionAnalyzer implements PositionAnalyzer {

  private static final List<Weighter> WEIGHTERS = List.of(
      meta -> meta.piece().getValue(),
      meta -> {
        byte piece = meta.piece().toByte();
        // 0 on the four centre squares, 3 on the edge
        int centreDistance = Math.max(Math.abs(2 * meta.piece().x() - 7), Math.abs(2 * meta.piece().y() - 7)) / 2;
        return PieceUtil.isPawn(piece) || PieceUtil.isKnight(piece) || PieceUtil.isBishop(piece) ? 10 * (3 - centreDistance) : 0;
      });

  @Override
  public int analyze(Position position) {
    int score = 0;
    for (Piece piece : position.pieces()) {
      WeighterMeta meta = new WeighterMeta(position, piece);
      for (Weighter weighter : WEIGHTERS) {
        score += piece.isWhite() ? weighter.weight(meta) : -weighter.weight(meta);
      }
    }
    return score;
  }
}
