/*
 * Groups the search depth limits, the position analyzer and a variance value for
 * PositionEvaluator; the setters return this so calls can be chained.
 */
package de.calnora.chess.engine;

public class PositionEvaluatorSettings {

  public byte maxFullNode;
  public byte maxQuiescenceNode;
  public int variance;
  public PositionAnalyzer analyzer;

  public PositionEvaluatorSettings(int maxFullNode, int maxQuiescenceNode) {
    this(maxFullNode, new DefaultPositionAnalyzer());
    this.maxQuiescenceNode = (byte) maxQuiescenceNode;
  }

  public PositionEvaluatorSettings(int maxFullNode, PositionAnalyzer analyzer) {
    this.maxFullNode = (byte) maxFullNode;
    // Unless set otherwise, quiescence may reach 16 plies past the full-width depth; both limits
    // are stored as bytes.
    this.maxQuiescenceNode = (byte) (maxFullNode + 16);
    this.analyzer = analyzer;
    this.variance = 0;
  }

  public PositionEvaluatorSettings setVariance(int variance) {
    this.variance = variance;
    return this;
  }

  public PositionEvaluatorSettings setAnalyzer(PositionAnalyzer analyzer) {
    this.analyzer = analyzer;
    return this;
  }
}
