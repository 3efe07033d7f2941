/*
 * Checks that IterativePositionEvaluator finds a mate in one when it has time to deepen and misses
 * it with a zero time budget. It also checks that a position where White has already mated is
 * reported as a White win.
 */
package de.calnora.chess.engine;

import de.calnora.chess.engine.model.PositionEvaluatorResult;
import de.calnora.chess.model.Position;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IterativePositionEvaluatorTest {

  @Test
  void deepensWhileTimeLasts() {
    IterativePositionEvaluator evaluator = new IterativePositionEvaluator();
    PositionEvaluatorSettings settings = new PositionEvaluatorSettings(4, 14);
    Position mateInOne = new Position("6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1");
    PositionEvaluatorResult deep = evaluator.evaluate(mateInOne, settings, 5000);
    assertEquals("a1a8", deep.getBestMovePath().head().getMove().toString());
    assertEquals(99899, deep.getBestMovePath().getValue());
    // one full ply does not see the mate
    assertTrue(evaluator.evaluate(mateInOne, settings, 0).getBestMovePath().getValue() < 1000);
    // Black is to move here and is already mated by the rook on a8.
    assertTrue(evaluator.evaluate(new Position("R5k1/5ppp/8/8/8/8/8/6K1 b - - 1 1"), settings, 5000).hasWhiteWon());
  }
}
