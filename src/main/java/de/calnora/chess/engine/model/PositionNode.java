/*
 * Holds one searched position's state: its hash, its level, whether it is a full node, its min-max
 * and positional values (null until set), and the MoveNodes leading from it. MovePath compares
 * children's min-max values with this node's to pick the line.
 */
package de.calnora.chess.engine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A position in the search tree: full nodes search every move, quiescence nodes only captures and
 * promotions.
 */
public class PositionNode {

  private final long hash;
  private int level;
  private boolean fullNode;
  private Integer minMaxValue;
  private Integer positionalValue;
  private List<MoveNode> moveNodes = new ArrayList<>();

  public PositionNode(long hash, int level, boolean fullNode) {
    this.hash = hash;
    this.level = level;
    this.fullNode = fullNode;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public Integer getMinMaxValue() {
    return minMaxValue;
  }

  public void setMinMaxValue(Integer minMaxValue) {
    this.minMaxValue = minMaxValue;
  }

  public Integer getPositionalValue() {
    return positionalValue;
  }

  public void setPositionalValue(Integer positionalValue) {
    this.positionalValue = positionalValue;
  }

  public List<MoveNode> getMoveNodes() {
    return moveNodes;
  }

  public boolean isFullNode() {
    return fullNode;
  }

  public boolean isQuiescenceMoveNode() {
    return !fullNode;
  }

  /**
   * Makes this a full node at the level, dropping its values and children.
   */
  public void reset(byte level) {
    this.level = level;
    fullNode = true;
    minMaxValue = null;
    positionalValue = null;
    // A new list rather than a cleared one, so a list handed out earlier by getMoveNodes keeps its
    // old children.
    moveNodes = new ArrayList<>();
  }
}
