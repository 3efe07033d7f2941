/*
 * Scores each legal move of a position with a minimax search under alpha-beta bounds. Plies below
 * settings.maxFullNode are searched in full; after that a quiescence search starts from the
 * analyzer's static score and extends only moves from listQuiescenceMoves, up to
 * settings.maxQuiescenceNode. evaluate resets the per-call state, builds a tree of PositionNode
 * and MoveNode objects from the root, and turns the root's kept moves into a sorted
 * PositionEvaluatorResult. One Position object is walked down and back up through NodeContext,
 * which also keeps the hash list used for repetition draws. White maximises and black minimises
 * the same score.
 */
package de.calnora.chess.engine;

import de.calnora.chess.common.Move;
import de.calnora.chess.common.MoveExecutor;
import de.calnora.chess.common.PieceUtil;
import de.calnora.chess.common.PositionUtil;
import de.calnora.chess.engine.model.MoveNode;
import de.calnora.chess.engine.model.MovePath;
import de.calnora.chess.engine.model.PositionEvaluatorResult;
import de.calnora.chess.engine.model.PositionNode;
import de.calnora.chess.model.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PositionEvaluator {

  /**
   * Base magnitude of a mate score before alphaBeta subtracts 100 per ply of depth.
   */
  private static final int CHECKMATE = 99999;

  /**
   * Per-call search state, overwritten at the start of every evaluate call, so calls on one
   * instance must not overlap; moveNodes collects the root's linked moves.
   */
  private NodeContext nodeContext;
  private List<MoveNode> moveNodes;

  public PositionEvaluatorResult evaluate(Position position,
                                          PositionEvaluatorSettings settings) {
    return evaluate(position, settings, new LinkedList<>());
  }

  public PositionEvaluatorResult evaluate(Position position,
                                          PositionEvaluatorSettings settings, LinkedList<Long> positionHashList) {
    long startTime = System.currentTimeMillis();
    moveNodes = new ArrayList<>();
    // The caller's history is copied, so hashes pushed during the search never reach the caller's
    // list; the copy seeds the repetition check with earlier game positions.
    nodeContext = new NodeContext(position, new LinkedList<>(positionHashList));
    // With maxFullNode of zero the root itself gets only a quiescence search.
    boolean fullNode = settings.maxFullNode > 0;
    PositionNode root = new PositionNode(position.longHashCode(), 0, fullNode);
    // The root's static value is cached on the node first, so quiescence reuses it as the
    // stand-pat score instead of calling the analyzer again.
    evalPositionValue(position, root, settings.analyzer);
    if (fullNode) {
      alphaBeta(position, settings, root, Integer.MIN_VALUE, Integer.MAX_VALUE);
    } else {
      quiescence(position, settings, root, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }
    PositionEvaluatorResult result = new PositionEvaluatorResult(root, position.isWhite(), position.getTurn());
    // When no root move got linked, being in check means the side to move is mated and the other
    // side won; otherwise the game counts as a draw.
    if (moveNodes.isEmpty()) {
      result.setGameStatus(position.isInCheck() ? position.isWhite()
                  ? PositionEvaluatorResult.GameStatus.BLACK_WON
                  : PositionEvaluatorResult.GameStatus.WHITE_WON
          : PositionEvaluatorResult.GameStatus.DRAW);
    } else if (position.doesFiftyMoveRuleApply()) {
      result.setGameStatus(PositionEvaluatorResult.GameStatus.DRAW);
    } else {

      // Moves flagged as ignored in handleMoves did not improve the root's bound when they were
      // searched, so only moves that beat every earlier move are reported.
      for (MoveNode moveNode : moveNodes) {
        if (!moveNode.isIgnored()) {
          result.add(MovePath.of(moveNode));
        }
      }
    }
    // The finally block stores the elapsed time after sort has finished but before the caller
    // receives the result.
    try {
      return result.sort();
    } finally {
      result.took(System.currentTimeMillis() - startTime);
    }
  }

  private Integer alphaBeta(Position position, PositionEvaluatorSettings settings, PositionNode positionNode, int alpha, int beta) {
    // Fifty-move and repetition draws score 0 before any move is generated, so such positions are
    // never expanded.
    if (position.doesFiftyMoveRuleApply() || nodeContext.threefoldRepetitionCheck()) {
      positionNode.setPositionalValue(0);
      return 0;
    }
    List<Move> moves = PositionUtil.list(position);
    if (moves.isEmpty()) {
      // checkmate scores shrink with depth so that faster mates are preferred
      int value = !position.isInCheck()
              ? 0
              : (CHECKMATE - positionNode.getLevel() * 100) * (position.isWhite() ? -1 : 1);
      // Example: black to move and mated at level 3 gives (99999 - 300) * 1 = 99699 in white's
      // favour; the same mate at level 1 gives 99899, which ranks higher.
      positionNode.setPositionalValue(value);
      return value;
    }
    sortMoves(position, moves);
    // The starting target is the worst score for the side to move, so the first scored move always
    // replaces it.
    return handleMoves(position, settings, alpha, beta,
            position.isWhite() ? Integer.MIN_VALUE : Integer.MAX_VALUE,
            positionNode, moves);
  }

  private Integer quiescence(Position position, PositionEvaluatorSettings settings, PositionNode positionNode, int alpha, int beta) {
    boolean white = position.isWhite();
    // The static score is the stand-pat value: the mover may decline all further moves, so it acts
    // as a floor for white and a ceiling for black.
    int targetEval = evalPositionValue(position, positionNode, settings.analyzer);
    // A stand-pat score already outside the window cuts this node off at once.
    if ((white && targetEval >= beta) || (!white && targetEval <= alpha)) {
      return targetEval;
    }
    if (white && targetEval > alpha) {
      alpha = targetEval;
    } else if (!white && targetEval < beta) {
      beta = targetEval;
    }
    // Levels count from the root, so maxQuiescenceNode caps the total ply depth, not just the
    // quiescence plies.
    if (positionNode.getLevel() >= settings.maxQuiescenceNode) {
      return targetEval;
    }
    List<Move> moves = PositionUtil.listQuiescenceMoves(position);
    if (moves.isEmpty()) {
      return targetEval;
    }
    sortMoves(position, moves);
    // Passing the stand-pat value as the target keeps it as the result unless some move beats it.
    return handleMoves(position, settings, alpha, beta, targetEval, positionNode, moves);
  }

  private Integer handleMoves(Position position, PositionEvaluatorSettings settings, int alpha, int beta,
                              int target, PositionNode positionNode, List<Move> moves) {
    // A child gets a full search only while its level is below maxFullNode. For example, with
    // maxFullNode 2, level-1 children are full nodes and level-2 children run quiescence.
    int level = positionNode.getLevel() + 1;
    boolean fullNode = level < settings.maxFullNode;
    boolean evalChanged = false;
    boolean white = position.isWhite();
    for (Move move : moves) {
      MoveNode moveNode = new MoveNode(move);
      // forward and backward must stay paired around every child, even when eval returns null, or
      // the shared position and hash list drift out of step with the tree.
      long childNodeHash = nodeContext.forward(moveNode);
      PositionNode childPositionNode = getNode(childNodeHash, level, fullNode);
      // A null eval means the child produced no score, so it is neither linked into the tree nor
      // counted.
      Integer eval = eval(position, settings, childPositionNode, alpha, beta, fullNode);
      if (eval != null) {
        childPositionNode.setMinMaxValue(eval);
        connectNodes(positionNode, moveNode, childPositionNode);
        target = white ? Math.max(target, eval) : Math.min(target, eval);
        evalChanged = true;
        // A move that fails to raise alpha (white) or lower beta (black) is marked ignored. Equal
        // scores count as no improvement, so the earliest of several equally scored moves is the
        // one kept.
        if (white) {
          if (alpha >= eval) {
            moveNode.ignoreMove();
          } else {
            alpha = eval;
          }
        } else if (beta <= eval) {
          moveNode.ignoreMove();
        } else {
          beta = eval;
        }
      }

      nodeContext.backward(moveNode);
      // Once the window closes, the remaining moves cannot change the parent's choice and are
      // skipped.
      if (beta <= alpha) {
        break;
      }
    }
    // null tells the caller that no child produced a score.
    return evalChanged ? target : null;
  }

  private PositionNode getNode(long nodeHash, int level, boolean fullNode) {
    PositionNode positionNode = null;
    if (positionNode == null) {
      positionNode = new PositionNode(nodeHash, level, fullNode);
    } else if (positionNode.isFullNode() || (positionNode.isQuiescenceMoveNode() && !fullNode)) {
      positionNode.setLevel(Math.min(positionNode.getLevel(), level));
      if (positionNode.getMinMaxValue() == null) {
        return null;
      }
    } else if (positionNode.isQuiescenceMoveNode() && fullNode) {
      positionNode.reset((byte) level);
    }
    return positionNode;
  }

  private void connectNodes(PositionNode positionNode, MoveNode moveNode, PositionNode childPositionNode) {
    positionNode.getMoveNodes().add(moveNode);
    // Only moves played from the root are gathered for the result.
    if (positionNode.getLevel() == 0) {
      moveNodes.add(moveNode);
    }
    moveNode.setPositionNode(childPositionNode);
  }

  private Integer eval(Position position, PositionEvaluatorSettings settings, PositionNode positionNode, int alpha, int beta, boolean isFullNode) {
    if (positionNode == null) {
      return null;
    }
    // A node that already holds a minimax value returns it without searching again.
    if (positionNode.getMinMaxValue() != null) {
      return positionNode.getMinMaxValue();
    }
    if (isFullNode) {
      return alphaBeta(position, settings, positionNode, alpha, beta);
    } else {
      return quiescence(position, settings, positionNode, alpha, beta);
    }
  }

  private void sortMoves(Position position, List<Move> moves) {
    moves.forEach(m -> m.forwardPieces(position));
    moves.sort(PositionEvaluator::compareMoves);
  }

  private int evalPositionValue(Position position, PositionNode positionNode, PositionAnalyzer analyzer) {
    if (positionNode.getPositionalValue() == null) {
      int eval = analyzer.analyze(position);
      positionNode.setPositionalValue(eval);
    }
    return positionNode.getPositionalValue();
  }

  /**
   * Puts captures before non-captures and orders captures by captured value minus capturer value,
   * highest first. For example, pawn takes queen scores 9 - 1 = 8 and comes before queen takes
   * rook at 5 - 9 = -4. A captured piece of -1 marks a non-capture, and two non-captures compare
   * equal.
   */
  public static int compareMoves(Move m1, Move m2) {
    if (m1.getCapturedPiece() == -1 && m2.getCapturedPiece() == -1) {
      return 0;
    }
    if (m1.getCapturedPiece() == -1) {
      return 1;
    }
    if (m2.getCapturedPiece() == -1) {
      return -1;
    }

    int value1 = pieceValue(m1.getCapturedPiece()) - pieceValue(m1.getPiece());
    int value2 = pieceValue(m2.getCapturedPiece()) - pieceValue(m2.getPiece());

    return Integer.compare(value2, value1);
  }

  public int numPositionsInCache() {
    return 0;
  }

  /**
   * Any piece that is not a queen, rook, bishop or knight counts as 1, pawns and kings included.
   */
  public static int pieceValue(byte piece) {
    if (PieceUtil.isQueen(piece)) {
      return 9;
    } else if (PieceUtil.isRook(piece)) {
      return 5;
    } else if (PieceUtil.isBishop(piece) || PieceUtil.isKnight(piece)) {
      return 3;
    }
    return 1;
  }

  /**
   * Tracks the current search line: forward pushes the move and the resulting position hash, and
   * backward pops them, so the hash list always ends with the position being searched.
   */
  public static class NodeContext {
    Position position;
    MoveExecutor moveExecutor;
    MovePath movePath;
    long rootHashCode;
    LinkedList<Long> positionHashList;

    NodeContext(Position position, LinkedList<Long> positionHashList) {
      this.position = position;
      this.moveExecutor = new MoveExecutor();
      this.movePath = new MovePath();
      this.rootHashCode = position.longHashCode();
      this.positionHashList = positionHashList;
    }

    public long forward(MoveNode moveNode) {
      movePath.offer(moveNode);
      moveExecutor.forward(position, moveNode.getMove());
      long hash = position.longHashCode();
      positionHashList.addLast(hash);
      return hash;
    }

    public void backward(MoveNode moveNode) {
      movePath.poll();
      moveExecutor.backward(position, moveNode.getMove());
      positionHashList.pollLast();
    }

    public boolean threefoldRepetitionCheck() {
      // With fewer than 10 hashes no repetition is reported at all.
      if (positionHashList.size() < 10) {
        return false;
      }
      long lastHash = positionHashList.getLast();
      int toCheck = 20;
      int count = 1;
      // Walks back from the entry before the latest over at most 21 earlier hashes, counting
      // matches of the latest. For example, a list ending A, x, A, y, A reaches count 3 and
      // reports a draw.
      Iterator<Long> it = positionHashList.descendingIterator();
      it.next();
      while (it.hasNext() && count < 3 && toCheck-- >= 0) {
        if (it.next() == lastHash) {
          count++;
        }
      }
      return count >= 3;
    }
  }
}
