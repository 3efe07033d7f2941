/*
 * Builds and holds a line of MoveNodes by walking down the search tree along children whose
 * min-max value matches their parent's. The head is the first move of the line, and its value is
 * the line's value.
 */
package de.calnora.chess.engine.model;

import java.util.LinkedList;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A line of moves, the first one the head.
 */
public class MovePath {

  private final LinkedList<MoveNode> moveNodes = new LinkedList<>();

  /**
   * The principal variation from a root move: at each position node the child whose min-max
   * value equals the node's own, a non-ignored one first.
   */
  public static MovePath of(MoveNode moveNode) {
    MovePath movePath = new MovePath();
    // Each node followed must have its PositionNode set; the line ends where no child's value
    // equals the node's.
    for (MoveNode node = moveNode; node != null; node = principal(node.getPositionNode())) {
      movePath.offer(node);
    }
    return movePath;
  }

  private static MoveNode principal(PositionNode positionNode) {
    MoveNode principal = null;
    // The first matching child wins unless it is ignored; in that case a later match replaces it.
    // If every match is ignored, the last one is kept.
    for (MoveNode child : positionNode.getMoveNodes()) {
      if (Objects.equals(child.getPositionNode().getMinMaxValue(), positionNode.getMinMaxValue())
          && (principal == null || principal.isIgnored())) {
        principal = child;
      }
    }
    return principal;
  }

  public void offer(MoveNode moveNode) {
    moveNodes.offerLast(moveNode);
  }

  public MoveNode poll() {
    // offer adds at the tail and poll also takes from the tail, so the two work as a stack, while
    // head reads the first move.
    return moveNodes.pollLast();
  }

  public MoveNode head() {
    return moveNodes.peekFirst();
  }

  public Integer getValue() {
    return head().getPositionNode().getMinMaxValue();
  }

  @Override
  public String toString() {
    return moveNodes.stream().map(node -> node.getMove().toString()).collect(Collectors.joining(" "));
  }
}
