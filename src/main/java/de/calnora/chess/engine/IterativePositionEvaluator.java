package de.calnora.chess.engine;

import de.calnora.chess.engine.model.PositionEvaluatorResult;
import de.calnora.chess.model.Position;

import java.util.LinkedList;

/**
 * Placeholder evaluator with the same entry points as PositionEvaluator plus a time argument.
 */
public class IterativePositionEvaluator {

  /**
   * Starts the search with an empty repetition history.
   */
  public PositionEvaluatorResult evaluate(Position position,
                                          PositionEvaluatorSettings settings, int time) {
    return evaluate(position, settings, new LinkedList<>(), time);
  }

  public PositionEvaluatorResult evaluate(Position position,
                                          PositionEvaluatorSettings settings, LinkedList<Long> positionHashList,
                                          int time) {
    return null;
  }

  private static class Evaluator {

  }

}
