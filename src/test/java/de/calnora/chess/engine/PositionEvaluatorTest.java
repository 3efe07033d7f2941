/*
 * Checks that PositionEvaluator reports the status of finished games: checkmate for either side,
 * stalemate, the fifty-move rule at a halfmove clock of 100, and threefold repetition found
 * through the game's position hash list.
 */
package de.calnora.chess.engine;

import de.calnora.chess.engine.model.Game;
import de.calnora.chess.engine.model.PositionEvaluatorResult.GameStatus;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PositionEvaluatorTest {

  @Test
  void finishedGamesReportTheirEnd() {
    Game foolsMate = new Game();
    foolsMate.play("f2f3 e7e5 g2g4 d8h4");
    assertEquals(GameStatus.BLACK_WON, status(foolsMate));
    assertEquals(GameStatus.WHITE_WON, status(Game.fen("R5k1/5ppp/8/8/8/8/8/6K1 b - - 1 1")));
    // Black's king on h8 has no legal move and is not in check.
    assertEquals(GameStatus.DRAW, status(Game.fen("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1")));
    assertEquals(GameStatus.DRAW, status(Game.fen("7k/8/8/8/8/8/8/R6K w - - 100 80")));
    Game repetition = new Game();
    // After ten plies, the position with both knights developed to f3 and f6 has occurred three
    // times.
    repetition.play("g1f3 g8f6 f3g1 f6g8 g1f3 g8f6 f3g1 f6g8 g1f3 g8f6");
    assertEquals(GameStatus.DRAW, status(repetition));
  }

  private static GameStatus status(Game game) {
    return new PositionEvaluator().evaluate(game.getPosition(), new PositionEvaluatorSettings(2, 8), game.getPositionHashList()).getGameStatus();
  }
}
