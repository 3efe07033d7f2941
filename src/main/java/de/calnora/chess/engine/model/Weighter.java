/*
 * Computes an integer weight from a WeighterMeta value.
 */
package de.calnora.chess.engine.model;

public interface Weighter {
  int weight(WeighterMeta weighterMeta);
}
