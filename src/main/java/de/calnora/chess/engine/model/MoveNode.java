/*
 * A search-tree edge: the move played and the PositionNode it leads to, which stays null until
 * set. The ignored flag is read by MovePath when it chooses among children of equal value.
 */
package de.calnora.chess.engine.model;

import de.calnora.chess.common.Move;

/**
 * A move in the search tree, leading to the position node it reaches.
 */
public class MoveNode {

  private final Move move;
  private PositionNode positionNode;
  private boolean ignored;

  public MoveNode(Move move) {
    this.move = move;
  }

  public Move getMove() {
    return move;
  }

  public void ignoreMove() {
    ignored = true;
  }

  public boolean isIgnored() {
    return ignored;
  }

  public PositionNode getPositionNode() {
    return positionNode;
  }

  public void setPositionNode(PositionNode positionNode) {
    this.positionNode = positionNode;
  }
}
