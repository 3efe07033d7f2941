package de.calnora.chess.engine;

import de.calnora.chess.engine.model.PositionEvaluatorResult;
import de.calnora.chess.model.Position;

import java.util.LinkedList;

/**
 * Runs PositionEvaluator's search one full ply deeper at a time, from one up to the settings'
 * maxFullNode, with the same entry points as PositionEvaluator plus a time argument: no new depth
 * starts once time milliseconds have passed, and the deepest finished result is returned.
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
    return new Evaluator().deepen(position, settings, positionHashList, time);
  }

  private static class Evaluator {

    private final PositionEvaluator positionEvaluator = new PositionEvaluator();
    private final long startTime = System.currentTimeMillis();

    PositionEvaluatorResult deepen(Position position, PositionEvaluatorSettings settings,
                                   LinkedList<Long> positionHashList, int time) {
      PositionEvaluatorResult result;
      int depth = 1;
      // the first depth always runs
      do {
        PositionEvaluatorSettings depthSettings = new PositionEvaluatorSettings(depth, settings.maxQuiescenceNode)
            .setAnalyzer(settings.analyzer).setVariance(settings.variance);
        result = positionEvaluator.evaluate(position, depthSettings, positionHashList);
      } while (++depth <= settings.maxFullNode && System.currentTimeMillis() - startTime < time);
      return result;
    }
  }

}
