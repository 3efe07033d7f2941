/*
 * Holds the outcome of one search: the root node, the game status, the elapsed time and a map from
 * each reported move path to its score. Callers add paths and then call sort, which puts the best
 * entry for the side to move first. getBestMovePath and getMovePath both read that order.
 */
package de.calnora.chess.engine.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

public class PositionEvaluatorResult {

  public enum GameStatus {
    ONGOING, WHITE_WON, BLACK_WON, DRAW;
  }

  private boolean white;
  private PositionNode rootNode;
  private LinkedHashMap<MovePath, Integer> moveMap;
  private long took;
  private GameStatus gameStatus;
  private int turn;

  public PositionEvaluatorResult(PositionNode rootNode, boolean white, int turn) {
    this.rootNode = rootNode;
    this.white = white;
    this.moveMap = new LinkedHashMap<>();
    this.gameStatus = GameStatus.ONGOING;
    this.turn = turn;
  }

  public void add(MovePath movePath) {
    moveMap.put(movePath, movePath.getValue());
  }

  /**
   * White's entries are ordered highest score first and black's lowest first; the sorted entries
   * go into a new LinkedHashMap that keeps that order.
   */
  public PositionEvaluatorResult sort() {
    moveMap = moveMap.entrySet().stream()
        .sorted(white ? Collections.reverseOrder(Map.Entry.comparingByValue()) : Map.Entry.comparingByValue())
        .collect(Collectors.toMap(
            Map.Entry::getKey,
            Map.Entry::getValue,
            (e1, e2) -> e1,
            LinkedHashMap::new));
    return this;
  }

  public PositionNode getRootNode() {
    return rootNode;
  }

  public LinkedHashMap<MovePath, Integer> getMoveMap() {
    return moveMap;
  }

  public MovePath getBestMovePath() {
    // An empty map makes get throw NoSuchElementException, which is the case for a finished game,
    // since evaluate adds no paths then.
    Map.Entry<MovePath, Integer> bestEntry = moveMap.entrySet().stream().findFirst().get();
    return bestEntry.getKey();
  }

  /**
   * Picks uniformly at random among the first three entries whose score lies within variance of
   * the best. For example, with white to move, best 120 and variance 30, min is 90, and scores
   * 120, 100, 80 leave 120 or 100 to choose from. For black the bound is best plus variance, and
   * scores must not exceed it.
   */
  public MovePath getMovePath(int variance) {
    return moveMap.entrySet().stream()
        .findFirst()
        .map(bestEntry -> {
          Integer target = bestEntry.getValue();
          Integer min = target - (white ? variance : -variance);
          List<MovePath> possibleMovePaths = moveMap.entrySet().stream()
              .limit(3)
              .filter(entry -> white ? entry.getValue() >= min : entry.getValue() <= min)
              .map(Map.Entry::getKey)
              .collect(Collectors.toList());
          return possibleMovePaths.get(ThreadLocalRandom.current().nextInt(possibleMovePaths.size()));
        })
        .get();
  }

  public void took(long took) {
    this.took = took;
  }

  public long took() {
    return took + 1;
  }

  public void setGameStatus(GameStatus gameStatus) {
    this.gameStatus = gameStatus;
  }

  public GameStatus getGameStatus() {
    return gameStatus;
  }

  public boolean isGameFinished() {
    return !gameStatus.equals(GameStatus.ONGOING);
  }

  public boolean hasWhiteWon() {
    return this.gameStatus.equals(GameStatus.WHITE_WON);
  }

  public boolean hasBlackWon() {
    return this.gameStatus.equals(GameStatus.BLACK_WON);
  }

  public boolean isDraw() {
    return this.gameStatus.equals(GameStatus.DRAW);
  }

  public int getTurn() {
    return turn;
  }
}
