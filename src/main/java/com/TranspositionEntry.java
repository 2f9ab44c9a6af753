/*
 * One transposition-table slot: bound type, search depth, score, best move and position key.
 */
package com;

public final class TranspositionEntry {

    public static final int HASH_ALPHA = 1;
    public static final int HASH_BETA = 2;
    public static final int HASH_EXACT = 3;

    public byte flag;
    public byte depth;
    public short score;
    public int move;
    public int key;
}
