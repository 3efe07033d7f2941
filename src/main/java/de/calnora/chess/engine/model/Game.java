/*
 * Wraps a Position with its own MoveExecutor and a list of position hashes, adding one hash per
 * move played. Moves come in as UCI strings and are matched against the legal-move list by their
 * printed form, so only moves that PositionUtil generates can be played. copy gives an independent
 * position and hash list.
 */
package de.calnora.chess.engine.model;

import de.calnora.chess.common.Move;
import de.calnora.chess.common.MoveExecutor;
import de.calnora.chess.common.PositionUtil;
import de.calnora.chess.model.Position;

import java.util.LinkedList;
import java.util.Optional;

/**
 * A game: its position, and the hashes of every position so far, the current one last.
 */
public class Game {

  private final Position position;
  private final LinkedList<Long> positionHashList;
  private final MoveExecutor moveExecutor = new MoveExecutor();

  public Game() {
    this(new Position(Position.START), new LinkedList<>());
  }

  private Game(Position position, LinkedList<Long> positionHashList) {
    this.position = position;
    this.positionHashList = positionHashList;
    // Only a new list gets the first hash; copy passes the list it copied, which already holds it.
    if (positionHashList.isEmpty()) {
      positionHashList.add(position.longHashCode());
    }
  }

  public static Game fen(String fen) {
    return new Game(new Position(fen), new LinkedList<>());
  }

  /**
   * Plays the space-separated moves in UCI notation; a move that is not legal here ends the list.
   */
  public void play(String moves) {
    for (String uci : moves.trim().split("\\s+")) {
      // Matching on toString means a promotion must carry its lowercase piece letter after the
      // squares to match.
      Optional<Move> move = PositionUtil.list(position).stream().filter(m -> m.toString().equals(uci)).findFirst();
      if (move.isEmpty()) {
        return;
      }
      moveExecutor.forward(position, move.get());
      positionHashList.add(position.longHashCode());
    }
  }

  /**
   * Plays the head move of the result's move path for the variance and returns that path.
   */
  public MovePath play(PositionEvaluatorResult result, int variance) {
    MovePath movePath = result.getMovePath(variance);
    play(movePath.head().getMove().toString());
    return movePath;
  }

  public Game copy() {
    // The copy builds its own MoveExecutor, so it starts with no saved states.
    return new Game(position.copy(), new LinkedList<>(positionHashList));
  }

  public Position getPosition() {
    return position;
  }

  public LinkedList<Long> getPositionHashList() {
    return positionHashList;
  }
}
