/*
 * Holds two compile-time boolean switches, DATABASE and INTEGRITY, both false.
 */
package de.calnora.chess;

public class Settings {

    public static final boolean DATABASE = false;
    public static final boolean INTEGRITY = false;

}
